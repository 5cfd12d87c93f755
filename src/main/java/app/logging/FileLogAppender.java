/*
 * Routes Timber log calls into logback, which writes them to a rolling file under the app's
 * private files directory, and reads the active file back as simple HTML. The constructor rebuilds
 * the whole logback setup once: it resets the shared LoggerContext, then wires a rolling policy, a
 * size trigger and a pattern encoder onto one RollingFileAppender on the root logger. After that,
 * log forwards debug, info, warn and error messages to the static slf4j logger, and readLogHtml
 * turns the file into markup with error lines in bold.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLogAppender extends Timber.Tree {

    private static org.slf4j.Logger LOG = LoggerFactory.getLogger(FileLogAppender.class);

    /**
     * Fixed at construction as the app's internal files directory plus /logs; every file name here
     * is built from it.
     */
    private String logDir;

    public FileLogAppender(Context context) {
        // Get logging paths
        logDir = context.getFilesDir() + "/logs";

        // Configure logback
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Drops any configuration and appenders logback set up before, so the root logger ends up
        // with only the file appender added below.
        lc.reset();

        // Configure appender
        final RollingFileAppender rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setFile(getLogFileBase() + "-latest.html");

        // Triggering policy
        final SizeAndTimeBasedFNATP triggeringPolicy = new SizeAndTimeBasedFNATP<>();
        triggeringPolicy.setContext(lc);
        // Starts a new archive once the active file passes 1MB, on top of the daily rollover from
        // the %d date in the pattern; %i then numbers the archives within one day as 0, 1 and so
        // on.
        triggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf("1MB"));

        // Rolling policy
        final TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        rollingPolicy.setFileNamePattern(getLogFileBase() + ".%d{yyyy-MM-dd}.%i.html");
        // Counts rollover periods, which the daily pattern makes days, so archives older than five
        // days are removed.
        rollingPolicy.setMaxHistory(5);
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
        rollingPolicy.setParent(rollingFileAppender);

        // The policy and the encoder are both started before the appender, whose own start() needs
        // them ready.
        rollingPolicy.start();

        // Layout and encoder
        final PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setContext(lc);
        ple.setCharset(Charset.forName("UTF-8"));
        // The level name in each line is what readLogHtml searches for to mark ERROR lines.
        ple.setPattern("%date %level [%thread] %msg%n");

        ple.start();

        // Attach the policy and encoder to the appender
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setEncoder(ple);
        rollingFileAppender.start();

        // Set up the root logger level and appender
        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        root.setLevel(Level.DEBUG);
        root.addAppender(rollingFileAppender);
        StatusPrinter.print(lc);
    }

    public String getLatestLogHtml(boolean shouldReverse) {
        return readLogHtml("-latest.html", shouldReverse);
    }

    public String getLogFileBase() {
        return logDir + "/file_log";
    }

    /**
     * Loads the whole file into memory first so it can be walked in either order; with
     * shouldReverse the newest line comes first. Each line becomes its text plus <br/>, inside <b>
     * when it contains ERROR anywhere, e.g. lines 'a' and 'x ERROR y' reversed give '<b>x ERROR
     * y</b><br/>a<br/>'.
     */
    public String readLogHtml(String logName, boolean shouldReverse) {
        String path = getLogFileBase() + logName;
        LinkedList<String> lines = new LinkedList<>();
        StringBuilder html = new StringBuilder("");

        try (BufferedReader buf_reader = new BufferedReader(new FileReader(path))) {
            String tmp;
            while ((tmp = buf_reader.readLine()) != null) {
                lines.add(tmp);
            }

            Iterator<String> iterator;
            if (shouldReverse) {
                iterator = lines.descendingIterator();
            } else {
                iterator = lines.iterator();
            }

            while (iterator.hasNext()) {
                tmp = iterator.next();
                boolean isError = tmp.contains("ERROR");
                html.append(isError ? "<b>" : "").append(tmp).append(isError ? "</b>" : "").append("<br/>");
            }
        } catch (IOException e) {
            // Nothing is appended until the whole file has been read, so any read failure, such as
            // a missing file, returns an empty string.
            Timber.e(e, "Error while accessing the logs");
        }

        return html.toString();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String s = tag + ": " + message;

        // Map priority back to slf4j/logback
        switch (priority) {
            // VERBOSE and any priority not listed are dropped, and the Throwable is not written.
            case Log.VERBOSE:
                return;
            case Log.DEBUG:
                LOG.debug(s);
                break;
            case Log.INFO:
                LOG.info(s);
                break;
            case Log.WARN:
                LOG.warn(s);
                break;
            case Log.ERROR:
                LOG.error(s);
                break;
        }
    }

}
