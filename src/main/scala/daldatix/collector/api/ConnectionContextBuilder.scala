/*
 * Builds a TLS context for an HTTPS server from one keystore file and one password, both read from
 * configuration. The same keystore supplies the server's own keys and the certificates it trusts,
 * and the same password unlocks the file and its private keys.
 */
package daldatix.collector.api

import java.io.FileInputStream
import java.security.{KeyStore, SecureRandom}

import akka.http.scaladsl.{ConnectionContext, HttpsConnectionContext}
import com.daldatix.boot.config.{ConfigLoader, Configuration}
import javax.net.ssl.{KeyManagerFactory, SSLContext, TrustManagerFactory}

object ConnectionContextBuilder {
    private val PASSWORD_CONF_KEY = "daldatix.rest-server.ssl.password"
    private val TRUSTSTORE_CONF_KEY = "daldatix.rest-server.ssl.truststore"

    def httpsContext(config: Configuration): HttpsConnectionContext = {
        val context = SSLContext.getInstance("TLS")

        // A missing password or path fails with IllegalArgumentException before any file is
        // opened.
        val password = config.getOptional(PASSWORD_CONF_KEY, ConfigLoader.stringLoader()) match {
            case Some(x) => x
            case None => throw new IllegalArgumentException(s"Couldn't find config key $PASSWORD_CONF_KEY. This shouldn't happen normally in production.")
        }

        val keystorePath = config.getOptional(TRUSTSTORE_CONF_KEY, ConfigLoader.stringLoader()) match {
            case Some(path) => path
            case None => throw new IllegalArgumentException(s"Couldn't find config key $TRUSTSTORE_CONF_KEY. This shouldn't happen normally in production.")
        }

        val ks = KeyStore.getInstance(KeyStore.getDefaultType)
        val keystore = new FileInputStream(keystorePath)

        require(keystore != null, "Keystore required!")

        // The finally block closes the stream even when loading fails, for example on a wrong
        // password.
        try ks.load(keystore, password.toCharArray) finally keystore.close()

        val keyManagerFactory = KeyManagerFactory.getInstance("SunX509")
        keyManagerFactory.init(ks, password.toCharArray)

        val tmf = TrustManagerFactory.getInstance("SunX509")
        // Giving the trust manager the same keystore means only certificates held in that file are
        // trusted.
        tmf.init(ks)

        context.init(keyManagerFactory.getKeyManagers, tmf.getTrustManagers, new SecureRandom)

        ConnectionContext.https(context)
    }
}
