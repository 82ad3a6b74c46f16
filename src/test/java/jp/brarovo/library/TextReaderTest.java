package jp.brarovo.library;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/** The text preview's reader: the encoding candidates and the line breaks. */
public class TextReaderTest {

    private static String read(String text, String charset) throws Exception {
        File file = File.createTempFile("text", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return TextReader.readFile(null, file.getPath());
    }

    @Test
    public void shiftJisFileIsDecodedWithNothingAfterIt() throws Exception {
        assertEquals("日本語のお知らせ", read("日本語のお知らせ", "Shift_JIS"));
    }

    @Test
    public void crLfCrAndLfAllBecomeThePlatformSeparatorAndUtf8TextEndsThere() throws Exception {
        String n = System.lineSeparator();
        assertEquals("日本語" + n + "二行" + n + "三行" + n + "終", read("日本語\r\n二行\r三行\n終", "UTF-8"));
    }
}
