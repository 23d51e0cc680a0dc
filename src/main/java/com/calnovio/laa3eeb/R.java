package com.calnovio.laa3eeb;

/**
 * Resource constants generated from project resources.
 */
public final class R {
  private R() {}

  public static final class font {
    private font() {}

    public static int cairo_400 = 2131165184;

    public static int cairo_500 = 2131165185;

    public static int cairo_600 = 2131165186;

    public static int cairo_700 = 2131165187;

    public static int cairo_800 = 2131165188;

    public static int cairo_900 = 2131165189;

    public static int lalezar = 2131165190;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131427328;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131689472;
  }
}
