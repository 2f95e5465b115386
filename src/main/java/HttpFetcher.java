/*
 * Runs a background thread that makes queued HTTP requests one at a time and reports each result
 * to the listener screen. Callers add entries with enqueue, and every two seconds run checks the
 * shared queue and hands the oldest entry to connect. connect opens the URL, reads the whole body
 * when the status is 200, and passes the status code, request id and body to onHttpResult. The
 * constructor starts the thread itself, and shutdown ends the loop by clearing running.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class HttpFetcher extends Thread {
	HttpConnection connection;
	InputStream input;
	Vector queue;
	GameScreen listener;
	/**
	 * Volatile so that a shutdown call from another thread is seen by the polling loop.
	 */
	volatile boolean running;
	boolean idle;
	boolean busy;
	int index;
	String body;
	int responseCode;
	int requestId;
	final GameScreen owner;

	public HttpFetcher(GameScreen owner, GameScreen listener) {
		this.owner = owner;
		this.connection = null;
		this.input = null;
		this.index = 0;
		this.queue = new Vector();
		this.running = true;
		this.idle = true;
		this.listener = listener;
		// Called last so the new thread sees every field already set.
		this.start();
	}

	public void run() {
		while(this.running) {
			try {
				// Polling interval: a freshly queued request waits up to about two seconds, and an
				// interrupt only ends this wait early.
				Thread.sleep(2000L);
			}
			catch(InterruptedException e) {
			}

			if(!this.queue.isEmpty()) {
				this.idle = false;
			}
			else {
				this.idle = true;
			}

			// running is checked again because shutdown may have been called during the sleep.
			if((!this.idle) && (this.running)) {
				this.connect();
			}
		}
	}

	private void connect() {
		// Reset first so a failed open or request reports code -1 and a null body.
		this.responseCode = -1;
		this.body = null;
		String url = null;
		Object entry = this.queue.firstElement();
		String text = entry.toString();
		this.queue.removeElementAt(0);
		// Queue entries have the form "<requestId>^<url>"
		int separator = text.indexOf("^");
		if(separator != -1) {
			try {
				// A non-numeric id leaves requestId at its previous value.
				this.requestId = Integer.parseInt(text.substring(0, separator));
			}
			catch(NumberFormatException e) {
			}

			// An entry such as "7^" has nothing after the separator, so url stays null and the
			// entry is dropped without a callback.
			if(separator + 1 < text.length()) {
				url = text.substring(separator + 1);
			}
		}

		if(url == null) {
			this.queue.removeElement(entry);
		}
		else {
			try {
				this.connection = ((HttpConnection)Connector.open(url));
				this.busy = true;
				this.responseCode = this.connection.getResponseCode();
				if(HttpConnection.HTTP_OK == this.responseCode) {
					this.input = this.connection.openInputStream();
					String result = "";
					// The body is read ten bytes at a time, and each chunk is decoded with the
					// platform default encoding.
					byte[] buffer = new byte[10];
					int read = 0;
					while((read = this.input.read(buffer, 0, buffer.length)) != -1) {
						result = new StringBuffer(String.valueOf(result)).append(new String(buffer, 0, read)).toString();
					}

					this.body = result;
					this.input.close();
					this.input = null;
				}

				this.connection.close();
				this.connection = null;
			}
			catch(Exception e) {
			}
			finally {
				try {
					if(this.input != null) {
						this.input.close();
					}

					if(this.connection != null) {
						this.connection.close();
					}

					this.input = null;
					this.connection = null;
					if(this.responseCode != -1) {
						this.queue.removeElement(entry);
					}

					// Reached on success and on failure, so each entry with a URL produces exactly
					// one callback.
					this.listener.onHttpResult(this.responseCode, this.requestId, this.body);
					this.busy = false;
				}
				catch(Exception e) {
				}

				this.idle = true;
			}
		}
	}

	public void enqueue(String url, int requestId) {
		if(url != null) {
			// For example, id 5 becomes "5^" followed by the URL, which connect splits at the
			// first caret. A null URL is ignored.
			this.queue.addElement(new StringBuffer(String.valueOf(requestId)).append("^").append(url).toString());
		}
	}

	public void shutdown() {
		// The loop ends after the current sleep and any request in progress, and entries still
		// queued are not run.
		this.running = false;
	}
}
