/*
 * Runs a TCP-style server channel that accepts one car-side connection at a time on the configured
 * car data port and exchanges framed packets over it. start3 launches a ChannelConnector thread
 * that accepts sockets and, for each one, replaces the shared ChannelWriter and ChannelReader.
 * Outgoing data goes through sendData onto one executor thread, which writes through whichever
 * writer is current. Incoming frames are parsed by ChannelReader: type 0x14 bodies go to the
 * PacketListener, and type 0x09 JSON heartbeat requests get a heartbeat reply. If the accept loop
 * fails, it closes everything and restarts itself through the main Handler after one second, until
 * stop clears the running flag.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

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

public class CarDataChannelController 
{
	private PacketListener listener = null;
	private Handler mainHandler = null;
	private ActivationConfig settings = null;
	private ChannelConnector connector = null;
	private ChannelWriter writer = null;
	/**
	 * Cleared on stop and whenever a new connection is accepted, so nothing queued survives a
	 * reconnect.
	 */
	private Vector<String> pendingMessages = new Vector<String>();
	/**
	 * A single worker thread, so packets from concurrent sendData callers are written one at a
	 * time in submission order.
	 */
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Shared stop flag checked by the connector, the reader and the restart path; once false, none
	 * of them start new work.
	 */
	private boolean running = false; 
	
	public CarDataChannelController(PacketListener listener,Context context)
	{
		this.listener = listener;
		// The no-argument Handler binds to the constructing thread's Looper, so the constructor
		// must run on a Looper thread; connector restarts are posted there.
		this.mainHandler = new Handler();
		this.settings = ActivationConfig.getInstance(context);
	}
	
	
	/**
	 * A second call while running returns at once, so only one connector is started per start/stop
	 * cycle.
	 */
	public void start3() 
	{
	    if (running) 
        {
            return;
        }
        
        running = true;        
        startChannel();
	}
	
	
    public void stop()
    {
    	running = false;
  
    	// Gives the reader and the accept loop a moment to see running == false before the sockets
    	// are closed underneath them.
    	try {
			Thread.sleep(50);
		} catch (Exception e) {

		}
    	
    	if(connector != null)
    	{
    		connector.stop();
    	}
    	
    	connector = null;
    	pendingMessages.clear();
    	
    	if(GlobalConfig.DEBUG){
    		Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===stop------>" ,"/Test/CarDataChannelMuController.txt",true);	
		}
    }

    /**
     * Returns immediately, and the write happens later on sendExecutor. If no connection is active
     * when the task runs, the data is dropped without error.
     */
    public void sendData(final byte[] data,final int type)
	{	
		sendExecutor.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Reads the field once, so a reconnect that swaps or nulls the writer between the
				// check and the call cannot affect this task.
				ChannelWriter channelWriter = CarDataChannelController.this.writer;
				if(channelWriter != null)
				{					
					channelWriter.writePacket(data,type);
				}
				if(GlobalConfig.DEBUG){
		    		Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + 
		    				"----CarDataChannelMuController----SendData---length--->" + data.length + "--type--->" + type ,"/Test/CarDataChannelMuController.txt",true);	
				}
			}				
		});
	
	}
    
    /**
     * Stops any previous connector before creating a new one, so two threads never accept on the
     * same port.
     */
    private synchronized void startChannel() 
    {
        if (!running)
        {
            return;
        }

        if (null != connector)
        {
            connector.stop();
        }
        connector = null;
        connector = new ChannelConnector();
        new Thread(connector, "StartPotrChannelThread").start();
        
        if(GlobalConfig.DEBUG){
    		Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===startChannel------>" ,"/Test/CarDataChannelMuController.txt",true);	
		}
    }

	/**
	 * Blocks until exactly length bytes arrive, or returns fewer if the stream ends or throws. For
	 * example, asking for 4 bytes when the peer closes after 2 returns a 2-byte array. A length of
	 * zero or less returns an empty array without reading.
	 */
	private static byte[] readBuffer(InputStream in, int length)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(length > 0){
			try {
				byte[] buf = new byte[Math.min(length, 8192)];
				while (out.size() < length) {
					// Caps each read at the bytes still missing, so bytes belonging to the next
					// frame are never consumed.
					int read = in.read(buf, 0, Math.min(buf.length, length - out.size()));
					if (read == -1) {
						break;
					} else if (read > 0) {
						out.write(buf, 0, read);
					}
				}
			} catch (Exception e) {
				if(GlobalConfig.DEBUG){
		    		Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + 
		    				"===readBuffer---Exception--->" + e.getMessage() ,"/Test/CarDataChannelMuController.txt",true);	
				}	
				
				e.printStackTrace();
			}
		}

		return out.toByteArray();
	}
	
    
    /**
     * Owns the server socket and the current reader. It also closes and replaces the outer writer,
     * so both halves of a connection are always swapped together.
     */
    private class ChannelConnector implements Runnable 
    {
		private CarDataChannelController outer = CarDataChannelController.this;
		private ChannelReader reader = null;
		private boolean running = false;
		private ServerSocketEx serverSocket;
		private OutputStream output = null;
		private InputStream input = null;

		public ChannelConnector() 
		{
			this.running = true;
		}

		/**
		 * Clearing this flag does not stop a run already inside accept; it prevents a posted
		 * restart from doing anything.
		 */
		public final void stop() 
		{
			this.running = false;
			closeResources();
		}

		private synchronized void closeResources() 
		{
			if (outer.writer != null) 
			{
				outer.writer.close();
				outer.writer = null;
			}
			if (this.reader != null) 
			{
				this.reader.close();
				this.reader = null;
			}
			if (input  != null) 
			{
				try 
				{
					input.close();
				} 
				catch (Exception ignore) 
				{

				}
				input = null;
			}
			if (output != null) 
			{
				try 
				{
					output.close();
				} 
				catch (Exception ignore) 
				{

				}
				output = null;
			}
			
			if (serverSocket != null) 
			{
				try 
				{
					serverSocket.close();
				} 
				catch (Exception ignore) 
				{

				}
				serverSocket = null;
			}
		}

		@Override
		public void run() 
		{
			if (!outer.running) 
			{
				return;
			}

			if (!this.running)
			{
				return;
			}

			try 
			{
			    if (!outer.running) 
                {
                    return;
                }
				
				// Reuse-address lets the port be bound again right after a failure-triggered
				// restart.
				serverSocket = new ServerSocketEx(outer.settings.getCarDataPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
				serverSocket.setReuseAddress(true);
				// Each new connection supersedes the previous one: the old writer and reader are
				// closed before the new pair starts.
				while (outer.running) 
				{
					Socket socket = serverSocket.accept();
					socket.setReuseAddress(true);
					socket.setSoLinger(true, 100);

					input = socket.getInputStream();
					
					output = socket.getOutputStream();
					
					if (outer.writer != null) 
					{
						outer.writer.close();
						outer.writer = null;
					}
					if (this.reader != null) 
					{
						this.reader.close();
						this.reader = null;
					}
					
					outer.pendingMessages.clear();
					outer.writer = new ChannelWriter(output);
					this.reader = new ChannelReader(input);
					// The writer thread returns at once; packets are written by writePacket on the
					// sendExecutor thread.
					new Thread(outer.writer, "PortChannelWriterThread").start();
					new Thread(this.reader, "PortChannelReaderThread").start();
					
					if(GlobalConfig.DEBUG){
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===CarDataChannel---success---->" ,"/Test/CarDataChannelMuController.txt",true);
					}
					
				}
			} 
			catch (Exception e) 
			{
				if(GlobalConfig.DEBUG)
				{
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + 
							"===Exception----->" + e.getMessage() ,"/Test/CarDataChannelMuController.txt",true);					
				}
				
				e.printStackTrace();

			
				// Any failure, including accept throwing because stop closed the server socket,
				// tears down all streams. It then schedules a retry of this same connector after
				// one second. The retry returns immediately if either running flag is false.
				closeResources();
				
				try 
				{
					Thread.sleep(1000L);
				} 
				catch (Exception ignore) 
				{

				}
			
				final ChannelConnector connector = this;
				outer.mainHandler.post(new Runnable() 
				{
					@Override
					public void run() {
						if (connector!= null)
						{
							new Thread(connector, "StartPotrChannelThread").start();
						}
					}
				});
			}
		}
	}
    
	/**
	 * Writes frames in this layout: 2 marker bytes, 1 type byte, 1 zero byte, a 4-byte big-endian
	 * body length, then the body.
	 */
	private class ChannelWriter implements Runnable 
	{
		private CarDataChannelController outer = CarDataChannelController.this;
		private boolean running = true;
		private OutputStream outputStream = null;

		public ChannelWriter(OutputStream out) 
		{
			this.outputStream = out;
		}

		public final void close() 
		{
			this.running = false;
			if (outputStream != null)
			{
				try 
				{
					outputStream.close();
				}
				catch (Exception ignore)
				{
					
				}
				outputStream = null;
			}
		}

		/**
		 * Synchronized so that the header and body of one frame are never interleaved with another
		 * frame. Null or empty data sends nothing.
		 */
		private synchronized void writePacket(byte[] data,int type) 
		{
		    try
	        {
			    if (null != data && data.length > 0)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write(0x57);
                    baos.write(0x4c);
                    // Only the low 8 bits of type are written.
                    baos.write(type);
                    baos.write(0x00);
                    // Big-endian length; for example, 300 bytes becomes 00 00 01 2C.
                    byte[] length = new byte[] { (byte) (data.length >> 24), (byte) ((data.length >> 16) & 0xff), (byte) ((data.length >> 8) & 0xff), (byte) (data.length) };
                    baos.write(length);
                    baos.write(data);
                    outputStream.write(baos.toByteArray());
                    outputStream.flush();
                    baos.close();
                }
	        }
	        catch(Exception e)
	        {
	            if(GlobalConfig.DEBUG)
	            {
	                File file = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/CarDataChannelMuController.txt");
	                try 
	                {
	                    PrintWriter pw = new PrintWriter(new FileOutputStream(file.getAbsolutePath(), true));
	                    e.printStackTrace(pw);
	                    pw.flush();
	                    pw.close();
	                } 
	                catch (FileNotFoundException e1) 
	                {
	                    e1.printStackTrace();
	                }
	            }
	            
	            if (GlobalConfig.DEBUG) 
	            {
	                Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===writeData---Exception--->" + e.getMessage() ,"/Test/CarDataChannelMuController.txt",true);
	            }
	        }
		}

		@Override
		public void run() 
		{
			// Packets are written directly by writePacket; this thread has no work of its own.
			if (!(outer.running && running)) 
			{
			}
		}
	}	
	
	/**
	 * Loops over frames until the stream ends, a header read comes back short, or either running
	 * flag is cleared.
	 */
	private class ChannelReader implements Runnable 
	{
		private CarDataChannelController outer = CarDataChannelController.this;
	    private boolean running = true;
        private InputStream inputStream = null;
        
        public ChannelReader(final InputStream inputStream)
        {
            this.inputStream = inputStream;
        }
        
        public final void close()
        {
            this.running = false;
            if (this.inputStream != null)
            {
                try 
                {
                    inputStream.close();
                }
                catch (Exception ignore) 
                {

                }
                inputStream = null;            
            }
        }
        
        private boolean shouldContinue()
        {
            if (!outer.running)
            {
                return false;
            }
            
            if (!this.running)
            {
                return false;
            }
            
            return true;
        }
		
		@Override
		public void run() 
		{	
		    if (!this.shouldContinue())
            {
                return;
            }
		    
			try 
			{
				while (this.shouldContinue()) 
				{
					byte[] buf = CarDataChannelController.readBuffer(this.inputStream,4);
					// A short header means the stream ended or failed, which ends this reader
					// without closing the connection.
					if (buf.length < 4)
					{
						break;
					}
					if (buf != null && buf.length == 4) 
					{
					    // Headers without the two marker bytes are skipped. The next iteration
					    // reads the following 4 bytes as a new header.
					    if (buf[0] == (byte) 0x57 && buf[1] == (byte) 0x4c)
                        {
                            byte iType = buf[2];
        					// This is a signed byte, so values above 0x7F are negative and no
        					// extra header bytes are skipped for them.
        					byte addLen = buf[3];
        					if (addLen > 0) 
        					{
        					    buf = CarDataChannelController.readBuffer(this.inputStream, addLen);
        					}
        				    buf = CarDataChannelController.readBuffer(this.inputStream,4);
        					if (buf != null && buf.length == 4) 
        					{
        						// Reassembles the big-endian length written by writePacket; for
        						// example, 00 00 01 2C gives 300. Masking each byte with 0xFF
        						// stops sign extension.
        						int bodyLen = (buf[0] &0xFF) << 24 | (buf[1] &0xFF) << 16 | (buf[2] &0xFF) << 8 | (buf[3] &0xFF);
        						if (bodyLen>0) 
        						{
        							// The body can come back shorter than bodyLen if the stream
        							// ends partway through; it is still dispatched.
        							buf = CarDataChannelController.readBuffer(this.inputStream,bodyLen);
        							if(GlobalConfig.DEBUG)
									{
										Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) +
										                           "---CarDataChannelMuController---ReadData--iType--->" + iType + "---length--->" + buf.length,								                 
										                     "/Test/CarDataChannelMuController.txt",true);
									}
        							
        							try {
        							if(iType==0x14){
        								if (buf != null) 
        								{
        									if (this.outer.listener != null) 
        									{
        										// The offset argument is always 0.
        										this.outer.listener.onData(buf, 0);
        									}
        								}
        							}
        							else if(iType==0x09){
        								// Expects a JSON object with command.method and, for
        								// heartbeats, command.extData.heartbeatType. A parse
        								// failure is caught below and only this frame is dropped.
        								String msg = new String(buf);
        								JSONObject o = new JSONObject(msg);
										JSONObject command1 = o.getJSONObject("command");
										String method = command1.getString("method");
										if(method.equals("reqHeartbeat")){
											JSONObject extData = command1.getJSONObject("extData");
											if(extData.has("heartbeatType")){
												int i = extData.getInt("heartbeatType");
												if(i==1){
													// The reply goes through sendData, so it is queued
													// on sendExecutor like any other outgoing packet,
													// with type 0x09.
													new Thread(new Runnable() 
													{
														@Override
														public void run() 
														{
															outer.sendData(HeartbeatMessage.createHeartbeat().getBytes(),0x09);
														}				
													}).start();	
												}
											}
										}
        							}
        							} catch (Exception e) {
        								if(GlobalConfig.DEBUG){
        									Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader---Exception--->" + e.getMessage() ,"/Test/CarDataChannelMuController.txt",true);
        								}
        							}
        						}
        					}
                        }
					}
					
					// A short pause between frames before checking the running flags again.
					Thread.sleep(1);
				}
			} catch (Exception ex) {
				if(GlobalConfig.DEBUG){
		    		Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader---Exception--->" + ex.getMessage() ,"/Test/CarDataChannelMuController.txt",true);	
				}
				
			}
		}
	}
}
