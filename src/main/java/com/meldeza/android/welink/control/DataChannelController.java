/*
 * Runs a framed TCP data channel on the port from ActivationConfig. start4 sets the shared running
 * flag and launches an acceptor thread that listens with ServerSocketEx; for each accepted
 * connection it replaces the previous writer and reader with ones bound to the new socket's
 * streams. Outgoing payloads go through write, which queues them on a single-thread executor that
 * hands them to the current writer for framing. The reader parses incoming frames, passes type 13
 * payloads to the DataListener and answers type 9 heartbeat requests through write. stop clears
 * the flag and closes the acceptor, its socket, its streams and both workers.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DataChannelController {

	/**
	 * Cleared on stop and whenever a new connection is accepted; the writer loop checks it on each
	 * pass.
	 */
	private Vector<String> pendingData = new Vector<String>();

	private ActivationConfig portConfig;

	private DataListener listener;

	private Handler handler;

	/**
	 * Controller-wide flag read by the acceptor, reader and writer loops; clearing it ends each of
	 * them at its next check.
	 */
	private boolean running;

	private DataChannelAcceptor acceptor;

	/**
	 * Set by the acceptor for the current connection and nulled when the channel closes; write
	 * reads it from other threads, so it can change between calls.
	 */
	private DataChannelWriter writer;

	/**
	 * One worker thread, so payloads passed to write go out in the order they were queued and
	 * never interleave.
	 */
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	public DataChannelController(Context context, DataListener listener) {
		this.listener = listener;
		handler = new Handler();
		portConfig = ActivationConfig.getInstance(context);
	}

	public void start4() {
		if (GlobalConfig.DEBUG) {
			String time = Utils.formatTime(System.currentTimeMillis());
			Utils.writeTxtToFile(time + "=DataChannelMuController==start---->isRunning--->" + running, "/Test/dataChannel.txt", true);
		}

		// A second call while running returns here, so only one acceptor is started per start.
		if (running)
			return;

		running = true;

		startChannel();
	}

	public void stop() {
		running = false;
		if (acceptor != null)
			acceptor.stop();
		acceptor = null;
		pendingData.clear();

		if (GlobalConfig.DEBUG) {
			String time = Utils.formatTime(System.currentTimeMillis());
			Utils.writeTxtToFile(time + "=DataChannelMuController==stop==", "/Test/dataChannel.txt", true);
		}
	}

	/**
	 * Drops the call when data is empty or no client has connected yet, since writer is only set
	 * on accept. Example: a 300-byte payload goes out as 8 header bytes plus 300 payload bytes,
	 * 308 in all.
	 */
	public void write(final byte[] data, final int type) {
		if ((data == null) || (data.length <= 0) || (writer == null)) {
			return;
		}
		sendExecutor.execute(new Runnable() {
			public void run() {
				// Reads writer again at run time because the acceptor may have replaced or cleared
				// it after the task was queued; the local copy keeps the null check and the call
				// on the same object.
				DataChannelWriter channelWriter = writer;
				if (channelWriter != null)
					channelWriter.writePacket(data, type);
				if (GlobalConfig.DEBUG) {
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelWrite======长度==" + data.length + "--type--->" + type + "-----Thread.currentThread()-->"
							+ Thread.currentThread(), "/Test/dataChannel.txt", true);
				}
			}
		});
	}

	/**
	 * Synchronized so two callers cannot each create an acceptor; any existing acceptor is stopped
	 * first so its socket and workers are closed before a new thread is started.
	 */
	private synchronized void startChannel() {
		if (!running)
			return;
		if (acceptor != null) {
			acceptor.stop();
		}
		acceptor = null;
		acceptor = new DataChannelAcceptor();
		new Thread(acceptor, "StartDataChannelThread").start();

		if (GlobalConfig.DEBUG) {
			Log.e("zcmu", "6821---->startChannel");
			String time = Utils.formatTime(System.currentTimeMillis());

			Utils.writeTxtToFile(time + "startChannel-----StartDataChannelThread----->", "/Test/dataChannel.txt", true);
		}
	}

	/**
	 * Holds the output stream of one accepted socket; writePacket does the sending from the
	 * executor thread, while run only keeps a thread alive until the writer or controller stops.
	 */
	private class DataChannelWriter implements Runnable {
		private DataChannelController outer = DataChannelController.this;
		/**
		 * Per-connection flag, separate from the controller flag; stop clears it when the acceptor
		 * swaps or closes the connection.
		 */
		private boolean running;
		private OutputStream output;

		public DataChannelWriter(OutputStream os) {
			output = null;
			running = true;

			output = os;
		}

		/**
		 * Synchronized per writer so each frame is written whole. Any failure, including a null
		 * stream after stop, is caught and logged, and the packet is lost without the caller being
		 * told.
		 */
		private synchronized void writePacket(byte[] buf, int type) {
			try {
				if ((buf != null) && (buf.length > 0)) {
					ByteArrayOutputStream bufStream = new ByteArrayOutputStream();

					// header: 'W', 'L', packet type, extension length, then the big-endian payload length
					bufStream.write(0x57);
					bufStream.write(0x4c);
					bufStream.write(type);
					bufStream.write(0);

					// Big-endian length: 300 becomes 0x00, 0x00, 0x01, 0x2C. Array lengths are
					// never negative, so the unmasked top shift still gives the right byte.
					byte[] lengthBuf = new byte[4];
					lengthBuf[0] = (byte) (buf.length >> 24);
					lengthBuf[1] = (byte) ((buf.length >> 16) & 0xFF);
					lengthBuf[2] = (byte) ((buf.length >> 8) & 0xFF);
					lengthBuf[3] = (byte) (buf.length & 0xFF);

					bufStream.write(lengthBuf);
					bufStream.write(buf);
					// The whole frame is built in memory first so it reaches the stream in one
					// write call.
					byte[] writeBuf = bufStream.toByteArray();
					output.write(writeBuf);
					output.flush();
					bufStream.close();
				}
			} catch (Exception e) {
				if (GlobalConfig.DEBUG) {
					File logFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
					try {
						PrintWriter printWriter = new PrintWriter(new FileOutputStream(logFile.getAbsolutePath(), true));
						e.printStackTrace(printWriter);
						printWriter.flush();
						printWriter.close();
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
				}
				if (GlobalConfig.DEBUG) {
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "===dataChannelwriteData===Exception==" + e.toString(), "/Test/dataChannel.txt", true);
				}
				e.printStackTrace();
			}
		}

		/**
		 * Close errors are ignored and the stream is nulled, so a second stop does nothing more.
		 */
		public final void stop() {
			running = false;

			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
				output = null;
			}
		}

		/**
		 * Active only while both the controller and this writer are running.
		 */
		private boolean isActive() {
			if (!outer.running)
				return false;
			if (!running)
				return false;

			return true;
		}

		public void run() {
			if (!isActive())
				return;
			try {
				while (isActive()) {
					while (!outer.pendingData.isEmpty()) {
					}

					Thread.sleep(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads frames from one accepted socket until the stream ends, a read fails, or either running
	 * flag clears.
	 */
	private class DataChannelReader implements Runnable {

		private InputStream input;

		private boolean running;

		public DataChannelReader(InputStream is) {
			input = null;
			running = true;

			input = is;
		}

		public final void stop() {
			running = false;
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
				input = null;
			}
		}

		private boolean isActive() {
			if (!DataChannelController.this.running)
				return false;
			if (!running)
				return false;
			return true;
		}

		public void run() {
			if (!isActive())
				return;
			try {
				while (isActive()) {
					byte[] headerBuf = readFully(input, 4);
					// An empty header means readFully hit end of stream or a read error, such as
					// the stream closed by stop, and this ends the loop.
					if (headerBuf.length == 0)
						break;
					// A header that is short or lacks the 'W', 'L' marker is dropped, and the next
					// four bytes are read as a new header.
					if ((headerBuf != null) && (headerBuf.length == 4) && (headerBuf[0] == "W".getBytes()[0]) && (headerBuf[1] == "L".getBytes()[0])) {
						int packetType = headerBuf[2];
						// Both bytes are signed, so values above 127 come out negative; a negative
						// extension length skips nothing, and a negative type matches neither 9
						// nor 13.
						int extDataLength = headerBuf[3];
						// Extension bytes are read and discarded.
						if (extDataLength > 0)
							readFully(input, extDataLength);

						byte[] dataLengthBuf = readFully(input, 4);
						if (GlobalConfig.DEBUG) {
							Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===iType==" + packetType, "/Test/readBuffer.txt", true);
						}
						if ((dataLengthBuf != null) && (dataLengthBuf.length == 4)) {
							// Each byte is masked to 0-255 before shifting, so 0x00 0x00 0x01 0x2C
							// gives 300. A first byte of 0x80 or more makes the sum negative, and
							// no payload is read.
							int dataLength = ((dataLengthBuf[0] & 0xFF) << 24) + ((dataLengthBuf[1] & 0xFF) << 16) + ((dataLengthBuf[2] & 0xFF) << 8) + (dataLengthBuf[3] & 0xFF);

							if (dataLength > 0) {
								// If the stream ends early, readFully returns fewer than
								// dataLength bytes, and that short array is still delivered.
								final byte[] data = readFully(input, dataLength);
								if (GlobalConfig.DEBUG) {
									Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===iType==" + packetType + "===长度==" + data.length, "/Test/dataChannel.txt",
											true);
								}
								// Type 13 payloads reach the listener on this reader thread, type
								// 9 carries JSON control messages, and other types are read and
								// ignored.
								if (packetType == 13) {
									if (listener != null)
										listener.onDataReceived(data);
								} else if (packetType == 9) {
									// Each type 9 payload is handled on its own thread, so the
									// read loop keeps going while the JSON is parsed and any reply
									// is queued.
									new Thread(new Runnable() {
										public void run() {
											if (!TextUtils.isEmpty(new String(data))) {
												try {
													JSONObject json = new JSONObject(new String(data));
													JSONObject jsonCMD = json.getJSONObject("command");
													String requestType = jsonCMD.getString("method");
													// Only a reqHeartbeat with heartbeatType 1 is
													// answered, with a new heartbeat sent back as type
													// 9; heartbeatType 0 or any other value sends
													// nothing. Missing keys or bad JSON throw and are
													// only logged.
													if (requestType.equals("reqHeartbeat")) {
														JSONObject jsonData = jsonCMD.getJSONObject("extData");
														if (jsonData.has("heartbeatType")) {

															int type = jsonData.getInt("heartbeatType");

															if (type == 0) {
																return;
															}

															if (type == 1) {
																outer().write(HeartbeatMessage.createHeartbeat().getBytes(), 9);
															}
														}
													}
												} catch (Exception e) {
													if (GlobalConfig.DEBUG) {
														Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===dataChannelRead===Exception===callBackForReceiveRecordData===="
																+ e.getMessage(), "/Test/dataChannel.txt", true);
													}
												}

											}
										}
									}).start();

								}

							}
						}
					}
					Thread.sleep(1L);
				}
			} catch (Exception e) {
				if (GlobalConfig.DEBUG) {
					File logFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
					try {
						PrintWriter printWriter = new PrintWriter(new FileOutputStream(logFile.getAbsolutePath(), true));
						e.printStackTrace(printWriter);
						printWriter.flush();
						printWriter.close();
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
				}
				if (GlobalConfig.DEBUG) {
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "===dataChannelRead===Exception=---" + e.toString(), "/Test/dataChannel.txt", true);
				}
				byte[] data = "".getBytes();
				e.printStackTrace();
			}

		}

		/**
		 * Gives the anonymous heartbeat thread a handle on the controller so it can call write.
		 */
		final DataChannelController outer() {
			return DataChannelController.this;
		}
	}

	/**
	 * Holds the listening socket and the streams of the latest accepted connection; it creates the
	 * reader and the controller's shared writer for each connection and tears them down in
	 * closeChannel.
	 */
	private class DataChannelAcceptor implements Runnable {
		private boolean running;
		private ServerSocketEx mySocket;
		private DataChannelReader reader;

		private OutputStream socketOutput;
		private InputStream socketInput;

		public DataChannelAcceptor() {
			running = false;

			socketOutput = null;
			socketInput = null;

			running = true;
		}

		public final void stop() {
			running = false;

			closeChannel();
		}

		/**
		 * Workers are stopped first, then the streams and socket are closed with errors ignored;
		 * each is nulled, so a second call finds nothing left to close.
		 */
		private synchronized void closeChannel() {
			if (writer != null) {
				writer.stop();
				writer = null;
			}

			if (reader != null) {
				reader.stop();
				reader = null;
			}

			if (socketInput != null) {
				try {
					socketInput.close();
				} catch (Exception e) {
				}
				socketInput = null;
			}

			if (socketOutput != null) {
				try {
					socketOutput.close();
				} catch (Exception e) {
				}
				socketOutput = null;
			}

			if (mySocket != null) {
				try {
					mySocket.close();
				} catch (Exception e) {
					if (GlobalConfig.DEBUG) {
						String time = Utils.formatTime(System.currentTimeMillis());
						Utils.writeTxtToFile(time + "===111cancelChannel==" + e.getMessage() + "---e-->" + e, "/Test/dataChannel.txt", true);
					}
				}
				mySocket = null;
				if (GlobalConfig.DEBUG) {
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "===22cancelChannel=====mySocket=null", "/Test/dataChannel.txt", true);
				}
			}
		}

		public void run() {
			if (GlobalConfig.DEBUG) {
				String time = Utils.formatTime(System.currentTimeMillis());
				Utils.writeTxtToFile(time + "run--->isRunning--->" + DataChannelController.this.running + "----isRun----->" + this.running, "/Test/dataChannel.txt", true);
			}
			// Returns at once if either flag was cleared before the thread ran, as when stop
			// follows start4 right away.
			if (!DataChannelController.this.running)
				return;
			if (!this.running)
				return;
			try {
				if (!DataChannelController.this.running) {
					return;
				}
				Thread.sleep(50);
				// A bind failure lands in the catch and ends this thread; nothing retries.
				mySocket = new ServerSocketEx(portConfig.getDataChannelPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
				if (GlobalConfig.DEBUG) {
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "Port--->" + portConfig.getDataChannelPort(), "/Test/dataChannel.txt", true);
				}
				mySocket.setReuseAddress(true);
				// Serves one client at a time: each accepted socket replaces the previous writer
				// and reader, and the flag is only rechecked after accept returns.
				while (DataChannelController.this.running) {
					Socket tcpSocket = mySocket.accept();
					tcpSocket.setReuseAddress(true);
					// With linger on and a timeout of 100, close waits up to 100 seconds for
					// unsent data.
					tcpSocket.setSoLinger(true, 100);
					if (GlobalConfig.DEBUG) {
						String time = Utils.formatTime(System.currentTimeMillis());
						Utils.writeTxtToFile(time + "ReceiveBufferSize-->" + tcpSocket.getReceiveBufferSize() + "--setSendBufferSize-->" + tcpSocket.getSendBufferSize(), "/Test/dataChannel.txt", true);
					}
					socketInput = tcpSocket.getInputStream();
					socketOutput = tcpSocket.getOutputStream();
					// Old workers are stopped before new ones are built, which closes the previous
					// connection's streams held by them, so write no longer uses them.
					if (writer != null) {
						writer.stop();
						writer = null;
					}

					if (reader != null) {
						reader.stop();
						reader = null;
					}

					pendingData.clear();
					writer = new DataChannelWriter(socketOutput);
					reader = new DataChannelReader(socketInput);
					new Thread(writer, "DataChannelWriterThread").start();
					new Thread(reader, "DataChannelReaderThread").start();
					if (GlobalConfig.DEBUG) {
						Log.e("check", "--dataChannel---success-->");
						String time = Utils.formatTime(System.currentTimeMillis());
						Utils.writeTxtToFile(time + "dataChannel--success", "/Test/dataChannel.txt", true);
					}
					if (listener != null)
						handler.post(new Runnable() {
							public void run() {
							}
						});
				}
			} catch (Exception e) {
				if (GlobalConfig.DEBUG) {
					Log.e("check", "--dataChannel---Exception-->" + e.toString());
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "===daaCreate===Exception==" + e.getMessage() + "--e-->" + e, "/Test/dataChannel.txt", true);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads until len bytes arrive, in chunks of at most 8192, and returns fewer on end of stream
	 * or on an exception, which is logged and not thrown. A len of zero or less returns an empty
	 * array without touching the stream. Example: len 10000 reads 8192, then at most 1808 more.
	 */
	private static byte[] readFully(InputStream is, int len) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		if (len > 0) {
			try {
				byte[] byteBuffer = new byte[Math.min(len, 8192)];
				while (byteArrayOutputStream.size() < len) {
					int readbytes = is.read(byteBuffer, 0, Math.min(byteBuffer.length, len - byteArrayOutputStream.size()));
					if (readbytes == -1)
						break;
					if (readbytes > 0)
						byteArrayOutputStream.write(byteBuffer, 0, readbytes);
				}
			} catch (Exception e) {
				if (GlobalConfig.DEBUG) {
					File logFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/dataChannel.txt");
					try {
						PrintWriter printWriter = new PrintWriter(new FileOutputStream(logFile.getAbsolutePath(), true));
						e.printStackTrace(printWriter);
						printWriter.flush();
						printWriter.close();
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
				}
				if (GlobalConfig.DEBUG) {
					String time = Utils.formatTime(System.currentTimeMillis());
					Utils.writeTxtToFile(time + "readBufferException--->" + e.getMessage(), "/Test/dataChannel.txt", true);
				}
				e.printStackTrace();
			}
		}
		return byteArrayOutputStream.toByteArray();
	}
}
