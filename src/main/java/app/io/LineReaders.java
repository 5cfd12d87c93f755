/*
 * Reads a whole character stream into a list of lines. The InputStream overloads wrap the stream
 * in a reader with the chosen charset, or the platform default, and funnel into readLines(Reader),
 * which wraps the reader in a BufferedReader only when needed and collects lines until end of
 * stream.
 */
package app.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;

public class LineReaders {

    static {
        char separatorChar = File.separatorChar;
        StringBuilderWriter stringWriter = new StringBuilderWriter(4);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();
        stringWriter.toString();
        printWriter.close();
    }

    public static List<String> readLines(InputStream inputStream) throws IOException {
        // Decoding uses the platform default charset, so results can differ between devices.
        return readLines(inputStream, Charset.defaultCharset());
    }

    public static BufferedReader toBufferedReader(Reader reader) {
        return reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
    }

    public static List<String> readLines(InputStream inputStream, Charset charset) throws IOException {
        // Charsets.toCharset maps a null charset to the platform default.
        return readLines(new InputStreamReader(inputStream, Charsets.toCharset(charset)));
    }

    /**
     * The reader is not closed here, so the caller still owns it.
     */
    public static List<String> readLines(Reader reader) throws IOException {
        BufferedReader bufferedReader = toBufferedReader(reader);
        ArrayList arrayList = new ArrayList();
        // readLine strips line terminators and treats a final line without one as a line: "a\n\nb"
        // gives ["a", "", "b"], and empty input gives an empty list.
        String readLine = bufferedReader.readLine();
        while (readLine != null) {
            arrayList.add(readLine);
            readLine = bufferedReader.readLine();
        }
        return arrayList;
    }
}
