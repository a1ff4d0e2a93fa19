package daldatix.collector.clients

import java.io.{File, FileInputStream}
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.{KeyManagerFactory, SSLContext}

import akka.http.scaladsl.model.{HttpRequest, HttpResponse, StatusCodes}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.unmarshalling.Unmarshal
import akka.http.scaladsl.{ConnectionContext, Http}
import daldatix.collector.ActorTesting
import org.junit.Assert._
import org.junit.Test

class CollectorHttpClientTest extends ActorTesting {

  @Test def callsHttpsWithASelfSignedCertificate(): Unit = {
    val store = new File(Files.createTempDirectory("tls").toFile, "device.p12")
    val keytool = new ProcessBuilder(s"${System.getProperty("java.home")}/bin/keytool", "-genkeypair", "-alias", "device",
      "-keyalg", "RSA", "-dname", "CN=device", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath,
      "-storepass", "secret", "-keypass", "secret").inheritIO().start()
    assertEquals(0, keytool.waitFor())
    val keyStore = KeyStore.getInstance("PKCS12")
    keyStore.load(new FileInputStream(store), "secret".toCharArray)
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
    keyManagers.init(keyStore, "secret".toCharArray)
    val serverContext = SSLContext.getInstance("TLS")
    serverContext.init(keyManagers.getKeyManagers, null, null)
    val binding = result(Http().bindAndHandle(complete("secure"), "127.0.0.1", 0, ConnectionContext.https(serverContext)))

    val client = system.actorOf(CollectorHttpClient.props(measurer))
    val response = request(client, HttpRequest(uri = s"https://127.0.0.1:${binding.localAddress.getPort}/")).asInstanceOf[HttpResponse]
    assertEquals(StatusCodes.OK, response.status)
    assertEquals("secure", result(Unmarshal(response.entity).to[String]))
  }
}
