/*
 * Runs one Hall of Fame request at a time on a worker thread and hands its outcome to the caller's
 * thread. request stores the type and score and starts the worker. run opens the connection, reads
 * the whole reply and, for a download, parses it into a ScoreList. The caller polls isBusy or
 * isFinished, then calls processResult, which copies the outcome into succeeded and scoreList. The
 * flags and results are shared under the object's lock, and a worker that is no longer the thread
 * in worker drops its outcome; this is how cancel and a later request discard an earlier one.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the online Hall of Fame over HTTP, one request at a time on its own thread. The
 * server's address is the JAD property HighScore-URL. A submit (type 0) asks for that address
 * with "?score=" and the score; a download (type 1) asks for the address itself and reads one
 * "name<TAB>score" line per entry, best first.
 */
public final class HighScoreClient implements Runnable {

    public boolean succeeded;
    public ScoreList scoreList;

    /**
     * The thread whose outcome counts: cancel clears it and request replaces it, so an older run
     * fails its check and keeps its result to itself.
     */
    private Thread worker;
    private HttpConnection connection;
    private byte type;
    private int score;
    private boolean busy;
    private boolean finished;
    private boolean resultOk;
    private ScoreList resultList;

    public final synchronized void request(byte type, int score) {
        this.type = type;
        this.score = score;
        this.busy = true;
        this.finished = false;
        // An earlier worker still running is not stopped, but from here on its check against
        // worker fails and its outcome is dropped.
        this.worker = new Thread(this);
        this.worker.start();
    }

    public final synchronized boolean isBusy() {
        return this.busy;
    }

    /**
     * Closes the connection of the request in flight; whatever that request ends with is dropped.
     */
    public final synchronized void cancel() {
        this.worker = null;
        this.busy = false;
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception ignored) {
        }
        this.connection = null;
    }

    public final synchronized boolean isFinished() {
        return this.finished;
    }

    public final synchronized void processResult() {
        this.succeeded = this.resultOk;
        // A failed request, or a submit, which never builds a list, leaves the previous scoreList
        // in place.
        if (this.resultOk && this.resultList != null) {
            this.scoreList = this.resultList;
        }
        // Clearing finished lets each outcome be taken only once; isFinished stays false until
        // another request completes.
        this.finished = false;
    }

    public final void run() {
        Thread me = Thread.currentThread();
        String url = SpaceFalconCommander.getInstance().getAppProperty("HighScore-URL");
        boolean ok = false;
        ScoreList list = null;
        HttpConnection http = null;
        try {
            if (this.type == 0) {
                url += "?score=" + this.score;
            }
            http = (HttpConnection) Connector.open(url);
            // Checked only after open returns, since cancel may have run while it blocked; storing
            // the connection lets a later cancel close it.
            synchronized (this) {
                if (this.worker != me) {
                    http.close();
                    return;
                }
                this.connection = http;
            }
            if (http.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream in = http.openInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                in.close();
                if (this.type == 1) {
                    list = parse(new String(body.toByteArray(), "UTF-8"));
                }
                ok = true;
            }
            http.close();
        } catch (Exception e) {
            ok = false;
        }
        synchronized (this) {
            if (this.worker == me) {
                this.resultOk = ok;
                this.resultList = list;
                this.connection = null;
                this.busy = false;
                this.finished = true;
            }
        }
    }

    private static ScoreList parse(String text) {
        Vector names = new Vector();
        Vector scores = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int tab = line.indexOf('\t');
            if (tab != -1) {
                names.addElement(line.substring(0, tab));
                // trim drops a trailing carriage return, so "Ann\t1200\r\n" gives the name Ann and
                // the score 1200; a line with no tab is skipped.
                scores.addElement(line.substring(tab + 1).trim());
            }
            start = end + 1;
        }
        ScoreList list = new ScoreList();
        list.names = new String[names.size()];
        list.scores = new int[names.size()];
        for (int i = 0; i < list.names.length; i++) {
            list.names[i] = (String) names.elementAt(i);
            list.scores[i] = Integer.parseInt((String) scores.elementAt(i));
        }
        return list;
    }
}
