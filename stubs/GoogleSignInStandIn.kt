/*
 * Stand-in for Google sign-in (Credential Manager's Google ID provider), for tests. androidx.credentials
 * 1.3.0, when the framework credential service is missing, takes the class named
 * by a manifest <service>'s meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY and builds it with a
 * Context: GoogleSignInStandIn is that provider, GoogleSignInStandInService the never-started holder
 * of the meta-data. It answers a GetGoogleIdOption with an unsigned JWT for the account in the system
 * properties laa3eeb.google.sub / .name / .email; laa3eeb.google.sub set to "" means no account.
 * Robolectric registers a "credential" binder, and androidx may then pick the framework provider,
 * which never answers (seen with the application context); install() (run by StandIns.start(),
 * before each test's app) marks that service absent, as on a phone without it.
 */
package com.calnovio.laa3eeb.stubs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.shadows.ShadowServiceManager

class GoogleSignInStandIn(@Suppress("unused") private val context: Context) : CredentialProvider {
    companion object {
        /** Robolectric resets service availability between tests, so this runs for each one. */
        fun install() = ShadowServiceManager.setServiceAvailability("credential", false)
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
                                 executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val sub = System.getProperty("laa3eeb.google.sub", "stand-in-google-1")
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        executor.execute {
            if (option == null || sub.isEmpty()) callback.onError(NoCredentialException("No Google account on the device"))
            else callback.onResult(GetCredentialResponse(credential(sub, option.serverClientId)))
        }
    }

    private fun credential(sub: String, clientId: String): GoogleIdTokenCredential {
        val name = System.getProperty("laa3eeb.google.name", "أحمد حسن")
        val email = System.getProperty("laa3eeb.google.email", "ahmed.hassan@example.com")
        val now = System.currentTimeMillis() / 1000
        val payload = JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId).put("sub", sub)
            .put("email", email).put("email_verified", true).put("name", name).put("given_name", name.substringBefore(' '))
            .put("iat", now).put("exp", now + 3600)
        fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
        // Unsigned: "header.payload." with an empty signature.
        val token = b64("""{"alg":"none","typ":"JWT"}""") + "." + b64(payload.toString()) + "."
        return GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(name)
            .setGivenName(name.substringBefore(' ')).build()
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
                                    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The sign-in stand-in only gives Google ID tokens")) }
    }

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
                                   executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {
        executor.execute { callback.onResult(null) }
    }
}

/** Holds the provider's meta-data in the manifest; never started or bound. */
class GoogleSignInStandInService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
