// Stands in for Fetch2's com.tonyodev.fetch2.HttpUrlConnectionDownloader (open for subclasses).
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionDownloader implements Downloader {
    @Override
    public Response execute(String url, long rangeStart) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20_000);
        connection.setReadTimeout(20_000);
        if (rangeStart > 0) connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        int code = connection.getResponseCode();
        // Bodies of error responses are dropped for an empty stream here, whereas Fetch2 reads the
        // error stream.
        InputStream in = code < 400 ? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);
        return new Response(code, connection.getContentLengthLong(), in, connection::disconnect);
    }
}
