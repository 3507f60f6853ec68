/*
 * Sends and receives SMS text messages through the Wireless Messaging API on background threads.
 * send creates one sender thread on first use, which drains a shared queue by opening a connection
 * per message and retrying a failing message until its retry count drops below zero, then waits
 * until wakeUp notifies it. listen starts one receiver thread per port and keeps it in the
 * receivers vector under the static LOCK. A receiver removes itself when its loop ends or its
 * connection fails to open. closeAll zeroes each receiver's remaining count and closes its
 * connection, ending any blocked receive.
 */
package app.script;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsManager {
	
	/**
	 * Static, so one lock guards the receivers vector of every manager, including removals done by
	 * receiver threads.
	 */
	private static final Object LOCK = new Object();
	
	private SmsSender sender;
	private Vector receivers;
	
	public SmsManager() {
		receivers = new Vector();
	}
	
	public void send(Sms sms) {
		// Only the first send creates and starts the thread; later sends just queue and notify it.
		if (sender == null) {
			sender = new SmsSender(this);
			sender.enqueue(sms);
			sender.start();
		} else {
			sender.enqueue(sms);
			sender.wakeUp();
		}
	}
	
	/**
	 * count is how many text messages are delivered before the port closes. A negative count
	 * never counts down to zero, so the receiver runs until it is closed. A port already in use
	 * throws unless remove is true. With remove, the existing receiver takes the new count and
	 * listener, and no second connection is opened.
	 */
	public void listen(int count, int port, SmsListener listener, boolean remove) {
		synchronized (LOCK) {
			// Search and insert happen under LOCK, so two listens on the same port cannot both add
			// a receiver.
			for(int i=0; i<receivers.size(); i++) {
				SmsReceiver r = (SmsReceiver)receivers.elementAt(i);
				if (r.port != port) {
					continue;
				}
				if (!remove) {
					throw new IllegalArgumentException("Port already use: " + port);
				}
				// The running receiver reads remaining and listener on its next message, so these
				// assignments redirect the messages still to come.
				r.remaining = count;
				r.listener = listener;
				if (r.listener != null) {
					try {
						r.listener.onPortOpened(port);
					} catch (Exception e) {
						
					}
				}
				return;
			}
			// Added before start, so it is in the list while its connection is still opening.
			SmsReceiver receiver = new SmsReceiver(this, count, port, listener);
			receivers.addElement(receiver);
			receiver.start();
		}
	}
	
	public void closeAll() {
		synchronized (LOCK) {
			Enumeration e = receivers.elements();
			while(e.hasMoreElements()) {
				SmsReceiver r = (SmsReceiver)e.nextElement();
				// A receiver that hasn't opened its connection yet closes it once it is open.
				r.remaining = 0;
				try {
					if (r.connection != null) {
						r.connection.close();
					}
				} catch (IOException ex) {
					Logger.log("SmsManager", 2, null, ex);
				}
			}
		}
	}
	
	private static class SmsSender extends Thread {
		private final SmsManager manager;
		
		/**
		 * Written by calling threads and read by the sender thread; every helper below locks the
		 * sender itself.
		 */
		Vector queue;
		private SmsSender(SmsManager manager) {
			this.manager = manager;
			queue = new Vector();
		}
		
		@Override
		public void run() {
			while(true) {
				try {
					// The message at index 0 stays queued until sent or out of retries. With retry
					// 2, three failures give 1, 0, then -1, which dequeues it.
					while(queue.size() > 0) {
						Sms sms = peek(0);
						String address = "sms://" + sms.number;
						if (sms.port != 0) {
							address += ":" + sms.port;
						}
						MessageConnection conn = null;
						try {
							conn = (MessageConnection)Connector.open(address);
							
							TextMessage message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
							message.setAddress(address);
							message.setPayloadText(sms.text);
							conn.send(message);
							// Removed before the listener runs, so an exception from onSmsSent
							// cannot resend the message.
							dequeue(sms);
							if (sms.listener != null) {
								sms.listener.onSmsSent(sms);
							}
						} catch (Throwable t) {
							if (sms.listener != null) {
								// A cancel still uses up a retry, like any other failure.
								if (t instanceof SecurityException) {
									sms.listener.onSmsCancel(sms);
								} else {
									sms.listener.onSmsError(sms, t);
								}
							} else {
								Logger.log("SmsSender", 2, null, t);
							}
							sms.retry--;
							if (sms.retry < 0) {
								dequeue(sms);
							}
						} finally {
							if (conn != null) {
								try {
									conn.close();
								} catch (Throwable e2) {

								}
							}
						}
						
					}
					// enqueue takes this same monitor, so no message can arrive between the size
					// check and wait.
					synchronized(this) {
						try {
							// A message queued since the loop emptied must not wait for the next send.
							if (queue.size() == 0) {
								wait();
							}
						} catch (Exception e) {
							
						}
					}
				} catch (Exception ex) {
					// An Exception escaping a pass is logged and the outer loop starts over, so it
					// does not end the thread.
					Logger.log("SmsManager", 2, "Error in sender", ex);
				}
			}
		}
		
		public void wakeUp() {
			synchronized(this) {
				this.notify();
			}
		}
		
		void enqueue(Sms sms) {
			synchronized(this) {
				queue.addElement(sms);
			}
		}
		
		Sms peek(int i) {
			synchronized(this) {
				return (Sms)queue.elementAt(i);
			}
		}

		void dequeue(Sms sms) {
			synchronized(this) {
				queue.removeElement(sms);
			}
		}
	}
	
	private static class SmsReceiver extends Thread {
		
		private final SmsManager manager;
		/**
		 * Messages left before closing; set by listen and closeAll under LOCK, read here without
		 * it.
		 */
		int remaining;
		int port;
		/**
		 * Null until run opens it, so closeAll checks for null first.
		 */
		MessageConnection connection;
		SmsListener listener;

		public SmsReceiver(SmsManager manager, int count, int port, SmsListener listener) {
			this.manager = manager;
			this.remaining = count;
			this.port = port;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			try {
				connection = (MessageConnection)Connector.open("sms://:" + port);
				if (listener != null) {
					listener.onPortOpened(port);
				}
			} catch (Throwable t) {
				// On failure the receiver drops itself from the list, so a later listen can take
				// the port.
				if (listener != null) {
					if (t instanceof SecurityException) {
						listener.onPortClosed(port);
					} else {
						listener.onPortError(port, t);
					}
				} else {
					Logger.log("SmsListener", 1, "Error in SMS receive", t);
				}
				synchronized(LOCK) {
					manager.receivers.removeElement(this);
				}
				return;
			}
			// Only text messages count down. Starting at -1 gives -2, -3 and so on, never zero;
			// starting at 1 stops after one.
			while(remaining != 0) {
				try {
					Message message = connection.receive();
					if (message instanceof TextMessage) {
						TextMessage textMessage = (TextMessage)message;
						// sender number lies between the last '/' and an optional ":port"
						String no, address = textMessage.getAddress();
						int index = address.lastIndexOf('/') + 1;

						int end = address.indexOf(':', index);
						if (end == -1) {
							no = address.substring(index);
						} else {
							no = address.substring(index, end);
						}

						Sms sms = new Sms(no, textMessage.getPayloadText(), port, 0, null);
						if (listener != null) {
							listener.onSmsReceived(sms);
						} else {
							Logger.log("SmsListener", 1, "Sms receive: \n" + sms.toString(), null);
						}
						remaining --;
					}
				} catch (IOException e) {
					// the connection was closed
					break;
				}
			}
			// Reached when the count hits zero or receive throws; close failures are ignored.
			try {
				connection.setMessageListener(null);
				connection.close();
			} catch (IOException e) {
				
			}
			synchronized(LOCK) {
				manager.receivers.removeElement(this);
			}
		}
	}
}
