// Stand-in backend (stubs/server), part message: the app's long connection (OkWebSocketClient,
// wss://ws.messaging.example/ws, moved under the API setting to ws.standin.test), which the JDK's
// HTTP server cannot upgrade: a small WebSocket server (RFC 6455 text frames, ping, close) on
// 127.0.0.1. Requests for WS_HOST reach it through StandInServer's proxy selector. A session token
// is needed ("token" query). Frames {cmd, seq, need_response, data} go to MessageEndpoints.onFrame;
// what it answers or pushes goes out as {action, code, msg, client_msg_id, data}.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class ChatSocketServer(private val server: StandInServer) {

    /** One open connection of a signed-in user. */
    inner class Connection(private val socket: Socket, val user: String) {
        private val out: OutputStream = socket.getOutputStream()

        @Synchronized
        fun send(text: String) {
            val payload = text.toByteArray(Charsets.UTF_8)
            out.write(0x81)
            when {
                payload.size < 126 -> out.write(payload.size)
                payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xff) }
                else -> { out.write(127); for (i in 7 downTo 0) out.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt()) }
            }
            out.write(payload)
            out.flush()
        }

        @Synchronized
        fun control(opcode: Int, payload: ByteArray) {
            out.write(0x80 or opcode)
            out.write(payload.size)
            out.write(payload)
            out.flush()
        }

        fun close() = runCatching { socket.close() }
    }

    val connections = CopyOnWriteArrayList<Connection>()
    private var serverSocket: ServerSocket? = null
    val port: Int get() = serverSocket?.localPort ?: -1

    fun start(): ChatSocketServer {
        val listening = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        serverSocket = listening
        Thread({
            while (!listening.isClosed) {
                val socket = runCatching { listening.accept() }.getOrNull() ?: break
                Thread({ serve(socket) }, "stand-in-socket").apply { isDaemon = true }.start()
            }
        }, "stand-in-socket-accept").apply { isDaemon = true }.start()
        return this
    }

    /** Pushes [frame] to every connection (of [user] only, when given); answers how many it reached. */
    fun push(frame: JsonObject, user: String? = null): Int =
        connections.filter { user == null || it.user == user }.count { runCatching { it.send(frame.toString()) }.isSuccess }

    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val request = readHead(input) ?: return socket.close()
        val key = request.second["sec-websocket-key"]
        val token = request.first.substringAfter('?', "").split('&')
            .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            .firstOrNull { it.first == "token" }?.second
        val user = server.userOfToken(token)
        val out = socket.getOutputStream()
        if (key == null || user == null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            return socket.close()
        }
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        val connection = Connection(socket, user)
        connections += connection
        try {
            while (true) {
                val first = input.read()
                if (first < 0) break
                val opcode = first and 0x0f
                val second = input.readUnsignedByte()
                var length = (second and 0x7f).toLong()
                if (length == 126L) length = input.readUnsignedShort().toLong()
                else if (length == 127L) length = input.readLong()
                val mask = ByteArray(4).also { if (second and 0x80 != 0) input.readFully(it) }
                val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                if (second and 0x80 != 0) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (opcode) {
                    0x1 -> onText(connection, String(payload, Charsets.UTF_8))
                    0x8 -> { connection.control(0x8, payload.take(2).toByteArray()); break }
                    0x9 -> connection.control(0xA, payload)
                }
            }
        } catch (e: Exception) {
            // the app went away
        } finally {
            connections -= connection
            connection.close()
        }
    }

    private fun onText(connection: Connection, text: String) {
        val frame = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        val answer = MessageEndpoints.onFrame(this, connection.user, frame) ?: return
        connection.send(answer.toString())
    }

    /** The request line's target and the headers (names in lower case). */
    private fun readHead(input: DataInputStream): Pair<String, Map<String, String>>? {
        val lines = mutableListOf<String>()
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return null
            if (c == '\n'.code) {
                val l = line.toString().trimEnd('\r')
                line.clear()
                if (l.isEmpty()) break
                lines += l
            } else line.append(c.toChar())
        }
        val target = lines.firstOrNull()?.split(' ')?.getOrNull(1) ?: return null
        val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        return target to headers
    }

    companion object {
        /** The host the app's socket address moves to under the stand-in's setting. */
        const val WS_HOST = "ws.${StandInServer.HOST}"
    }
}
