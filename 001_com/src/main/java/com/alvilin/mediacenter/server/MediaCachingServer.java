/*
 * Serves downloaded media to the player from a loopback HTTP server. mediaCachingPrepareAsync
 * starts the shared server on first use, plus a download thread that copies the source into a temp
 * file; once the copy finishes, the file is registered under a numeric id and its local url goes
 * to the listener. The server thread answers a request for /id by streaming that file. stopSync
 * stops the latest download, closes the server and deletes the registered files.
 */
package com.alvilin.mediacenter.server;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local HTTP server on 127.0.0.1: it fetches a source into a cache file and hands the player
 * the file's local url through onCachingPrepared ("" when the fetch fails).
 */
public class MediaCachingServer {
    private static final String TAG = "MediaCachingServer";

    public interface OnCachingListener {
        void onCachingPrepared(String url);

        void onCachingProgressUpdate(int progress);

        void onCachingRateUpdate(float rate);

        void onCachingDifferentData();

        void onCachingSpaceEmpty();

        void onCachingDownloadFinish();

        void onCachingStatus(int code, int what);
    }

    private static MediaCachingServer sInstance;

    /**
     * Only finished downloads are added; download threads write the map while the server thread
     * reads it, hence the concurrent map.
     */
    private final Map<Integer, File> mFiles = new ConcurrentHashMap<>();
    private volatile OnCachingListener mListener;
    private ServerSocket mServerSocket;
    private Thread mDownloadThread;
    /**
     * Starts at 0 and is pre-incremented under the lock, so ids run 1, 2, 3 and are not reused
     * after stopSync.
     */
    private int mNextId;
    private volatile int mPlayStatus;
    private volatile int mPlayPosition;

    public static synchronized MediaCachingServer getInstance() {
        if (sInstance == null) {
            sInstance = new MediaCachingServer();
        }
        return sInstance;
    }

    public void setOnCachingListener(OnCachingListener listener) {
        mListener = listener;
    }

    /**
     * Starts caching a source.
     * @param decodeType 0 for the VLC player, 1 for any other
     * @param cacheKey   unused here
     * @param cacheMode  unused here
     * @param headers    unused here
     * @return the caching id, or -1 when caching can't start
     */
    public synchronized int mediaCachingPrepareAsync(final String url, int decodeType, String cacheKey, int cacheMode,
                                                     Map<String, String> headers) {
        // A null or empty url returns -1 before the server or any file is created.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        final File file;
        try {
            // The server starts before the temp file so that its port is known for the url; if
            // either step fails, -1 is returned and no download starts.
            startServer();
            file = File.createTempFile("media_cache_", ".tmp");
        } catch (IOException e) {
            Log.e(TAG, "mediaCachingPrepareAsync: " + e);
            return -1;
        }
        final int id = ++mNextId;
        final int port = mServerSocket.getLocalPort();
        mDownloadThread = new Thread("media_caching_" + id) {
            @Override
            public void run() {
                boolean fetched = fetch(url, file);
                OnCachingListener listener = mListener;
                // After stopSync interrupts this thread, or when no listener is set, the file is
                // deleted and no callback is made; this is also why a copy cut short by
                // interruption is never registered.
                if (isInterrupted() || listener == null) {
                    file.delete();
                    return;
                }
                if (fetched) {
                    mFiles.put(id, file);
                    listener.onCachingDownloadFinish();
                    listener.onCachingPrepared("http://127.0.0.1:" + port + "/" + id);
                } else {
                    file.delete();
                    listener.onCachingPrepared("");
                }
            }
        };
        mDownloadThread.start();
        return id;
    }

    private boolean fetch(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Integer division keeps the status class: 404 / 100 = 4, so the fetch reports
            // onCachingStatus(-1, 404) and copies nothing.
            if (code / 100 != 2) {
                OnCachingListener listener = mListener;
                if (listener != null) {
                    listener.onCachingStatus(-1, code);
                }
                return false;
            }
            // getContentLength gives -1 when the size is unknown, which turns progress updates off
            // for this download.
            long length = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int len; (len = in.read(buf)) != -1 && !Thread.currentThread().isInterrupted(); ) {
                    out.write(buf, 0, len);
                    done += len;
                    OnCachingListener listener = mListener;
                    if (length > 0 && listener != null) {
                        // Percent of bytes copied: 250 of 1000 gives 25; the product is computed
                        // in long, so large files do not overflow int.
                        listener.onCachingProgressUpdate((int) (done * 100 / length));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fetch " + url + ": " + e);
            return false;
        }
    }

    private void startServer() throws IOException {
        if (mServerSocket != null) {
            return;
        }
        final ServerSocket serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        mServerSocket = serverSocket;
        new Thread("media_caching_server") {
            @Override
            public void run() {
                // The loop ends once stopSync closes the socket: accept then throws, the exception
                // is logged, and isClosed is true.
                while (!serverSocket.isClosed()) {
                    // Requests are served one at a time on this thread, and try-with-resources
                    // closes each socket after its response.
                    try (Socket socket = serverSocket.accept()) {
                        serve(socket);
                    } catch (IOException e) {
                        Log.d(TAG, "server: " + e);
                    }
                }
            }
        }.start();
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        // Headers are read up to the blank line and discarded, so a Range request still gets the
        // whole file with status 200.
        for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
            // headers are not used
        }
        File file = null;
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        // "GET /3 HTTP/1.1" splits into parts[1] "/3" and looks up id 3; a path with anything
        // besides digits after the slash, such as "/3?a=1", gets 404.
        if (parts.length > 1 && parts[1].matches("/\\d+")) {
            file = mFiles.get(Integer.valueOf(parts[1].substring(1)));
        }
        OutputStream out = socket.getOutputStream();
        if (file == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
        }
        out.flush();
    }

    /**
     * @param status 0 playing, 1 paused, 2 seeking
     * @param positionSec the play position, in seconds
     */
    public void setPlayStatus(int status, int positionSec) {
        mPlayStatus = status;
        mPlayPosition = positionSec;
    }

    public int getPlayStatus() {
        return mPlayStatus;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    /**
     * Stops caching and the server, and deletes the cache files, before returning.
     */
    public synchronized void stopSync() {
        Thread download = mDownloadThread;
        if (download != null) {
            download.interrupt();
            try {
                // Waiting up to 10 s lets the download thread finish its own delete before files
                // are cleared; if this wait is interrupted, the interrupt flag is restored for the
                // caller.
                download.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mDownloadThread = null;
        }
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "stopSync: " + e);
            }
            mServerSocket = null;
        }
        for (File file : mFiles.values()) {
            file.delete();
        }
        mFiles.clear();
    }
}
