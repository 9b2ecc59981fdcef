/*
 * Keeps CRLs current by running a background daemon thread between start() and stop(). Each round
 * downloads a CRL configuration from the URL in AppConfig and parses it into entries. It then runs
 * one HttpDownloadCrlCommand per entry, in order, and each command imports its CRL into the shared
 * StaticCACertStore. Events from the configuration download and from every command are delivered
 * to the service's subscribers, on the download thread. Rounds repeat hourly, or after one minute
 * when the configuration could not be obtained.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.StaticCACertStore;
import by.peltelin.softwarecashdesk.config.AppConfig;
import by.peltelin.softwarecashdesk.config.CrlConfig;
import by.peltelin.softwarecashdesk.config.CrlConfigParser;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.InternalHttpClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.InternalHttpRevocationRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadConfigSuccededEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlCommand;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlErrorEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationEvent;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationSubscriber;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.StartDownloadCrlEvent;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

final class DefaultRevocationService implements RevocationService {

    /**
     * stop() polls the thread state at most 30 times, 100 ms apart, so it waits roughly 3 seconds
     * at most.
     */
    private static final int TRY_TO_STOP_MILLIS = 100;
    private static final int ATTEMPTS_TO_STOP = 30;
    /**
     * Chunk size, in bytes, used when copying a downloaded configuration body.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Guarded by its own monitor rather than the service's, so subscribing and event delivery
     * never wait on start() or stop().
     */
    private final List<RevocationSubscriber> subscribers = new ArrayList<>();
    private final InternalHttpClient httpClient;
    private final InternalHttpRevocationRepository repository;
    private final StaticCACertStore staticCACertStore;
    private final AppConfig appConfig;

    /**
     * Non-null only between start() and stop(); read and written only inside those synchronized
     * methods, so a second start() while running does nothing.
     */
    private Thread downloadThread;

    public DefaultRevocationService(AppConfig appConfig, InternalHttpClient httpClient, InternalHttpRevocationRepository repository, StaticCACertStore staticCACertStore) {
        this.appConfig = appConfig;
        this.httpClient = httpClient;
        this.repository = repository;
        this.staticCACertStore = staticCACertStore;
    }

    @Override
    public synchronized void start() {
        if (downloadThread == null) {
            downloadThread = new DownloadCrlThread();
            downloadThread.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            int attempts = 0;
            boolean interrupted = false;
            // The loop ends when the thread terminates or after ATTEMPTS_TO_STOP sleeps; in either
            // case the reference is cleared afterwards, so a later start() creates a new thread.
            while (downloadThread.getState() != Thread.State.TERMINATED && ++attempts <= ATTEMPTS_TO_STOP) {
                try {
                    Thread.sleep(TRY_TO_STOP_MILLIS);
                } catch (InterruptedException e) {
                    // ждем дальше, флаг прерывания восстанавливаем после ожидания
                    interrupted = true;
                }
            }
            // Re-raises the caller's interrupt only after the wait, so an interrupt during stop()
            // neither cuts the wait short nor gets lost.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            downloadThread = null;
        }
    }

    @Override
    public void subscribe(RevocationSubscriber subscriber) {
        synchronized (subscribers) {
            subscribers.add(subscriber);
        }
    }

    @Override
    public void unsubscribe(RevocationSubscriber subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    private void notifySubscribers(RevocationEvent e) {
        // Callbacks run while this lock is held, so a slow subscriber delays the download round
        // and any concurrent subscribe or unsubscribe call.
        synchronized (subscribers) {
            for (RevocationSubscriber s : subscribers) {
                s.onRevocationServiceEvent(e);
            }
        }
    }

    private class DownloadCrlThread extends Thread {

        /**
         * 60 * 60 * 1000 ms is one hour between successful rounds; the retry delay below is 60 000
         * ms, one minute.
         */
        private static final int DOWNLOAD_TIMEOUT = 60 * 60 * 1000;
        private static final int DOWNLOAD_CONFIG_RETRY_TIMEOUT = 60 * 1000;

        public DownloadCrlThread() {
            super("DownloadCrlThread");
            // As a daemon, the thread does not keep the JVM alive on exit.
            setDaemon(true);
        }

        @Override
        public void run() {
            // An interrupt during either sleep ends the loop through the catch below. An interrupt
            // that arrives during a download and leaves the flag set is seen by this check or
            // makes the next sleep throw at once.
            while (!isInterrupted()) {
                try {
                    // The URL is read from appConfig each round, so a changed setting takes effect
                    // on the next round.
                    List<CrlConfig> crlConfigs = downloadCrlConfig(appConfig.getFiscalServerConfig().getCrlConfigUrl());
                    if (crlConfigs != null) {
                        List<DownloadCrlCommand> downloadCommands = new ArrayList<>();
                        // One forwarder is shared by every command in the round.
                        CommandExecutionSubscriber commandExecutionSubscriber = new CommandExecutionSubscriber();
                        for (CrlConfig crlConfig : crlConfigs) {
                            downloadCommands.add(new HttpDownloadCrlCommand(crlConfig, repository, staticCACertStore));
                        }
                        // Commands run one after another; the forwarder is detached in finally
                        // even if execute throws, so no command keeps a reference to it.
                        for (DownloadCrlCommand downloadCrlCommand : downloadCommands) {
                            downloadCrlCommand.subscribe(commandExecutionSubscriber);
                            try {
                                downloadCrlCommand.execute();
                            } finally {
                                downloadCrlCommand.unsubscribe(commandExecutionSubscriber);
                            }
                        }

                        Thread.sleep(DOWNLOAD_TIMEOUT);
                    } else {
                        // Ошибка при загрузке файла, повторить
                        Thread.sleep(DOWNLOAD_CONFIG_RETRY_TIMEOUT);
                    }
                } catch (InterruptedException e) {
                    // игнорируем, текущий поток будет прерван
                    break;
                }
            }
        }

        /**
         * Returns null after sending an error event for any failure, which makes run() retry in a
         * minute. A parsed but empty list is returned as is, so that round runs no commands and
         * sleeps the full hour.
         */
        private List<CrlConfig> downloadCrlConfig(String url) {
            List<CrlConfig> crlConfigs = null;
            String label = "Конфигураия СОС";

            try {
                notifySubscribers(new StartDownloadCrlEvent(this, label));

                String crlCfg = loadData(url);

                // An empty configuration is treated as a failure, so subscribers get an error
                // event instead of a success with nothing in it.
                if (crlCfg == null || crlCfg.isEmpty()) {
                    throw new IOException("Конфигурация СОС отсутствует");
                }

                CrlConfigParser crlConfigParser = new CrlConfigParser(crlCfg, url);
                crlConfigs = crlConfigParser.getRevocationServerConfig().getCrlConfigs();

                notifySubscribers(new DownloadConfigSuccededEvent(this, label));
            } catch (Exception e) {
                notifySubscribers(new DownloadCrlErrorEvent(this, label, e));
            }

            return crlConfigs;
        }

        private String loadData(String url) throws IOException {
            InternalHttpClient.Response response = httpClient.get(new InternalHttpClient.Get(url));

            HttpResponse httpResponse = new HttpResponse(response.getCode(), response.getMessage(), response.getBody(), response.getHeaders());

            checkSucceeded(httpResponse);

            String result;
            // A null body makes the ByteArrayInputStream constructor throw NullPointerException,
            // which downloadCrlConfig also reports as an error event.
            try (InputStream is = new ByteArrayInputStream(httpResponse.getBody());
                 BufferedInputStream input = new BufferedInputStream(is)) {

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                // The collected bytes are decoded as UTF-8 regardless of any charset the response
                // declares.
                result = new String(output.toByteArray(), "UTF-8");
            }

            return result;
        }

        private void checkSucceeded(HttpResponse response) throws IOException {
            int code = response.getCode();
            // Only 200 counts as success; for example, 204 raises an IOException reading
            // "Unexpected response [204]" plus the status message when present.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Unexpected response [" + code + "]" + (response.getMessage() != null ? " " + response.getMessage() : ""));
            }
        }
    }

    /**
     * Relays each command's start, success and error events to the service subscribers, so they
     * see per-CRL events interleaved with the configuration events.
     */
    private class CommandExecutionSubscriber implements RevocationSubscriber {
        @Override
        public void onRevocationServiceEvent(RevocationEvent e) {
            notifySubscribers(e);
        }
    }
}
