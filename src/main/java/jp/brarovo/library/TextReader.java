/*
 * Turns a file's bytes into text by trying a fixed list of candidate charsets in turn, then
 * rewrites every line break as the system separator.
 */
package jp.brarovo.library;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class TextReader {

	public static final String TAG = TextReader.class.getSimpleName();

	// 文字コードの候補
    private static final String[] DECODER_CHARSET = {"UTF-8", "Shift_JIS", "EUC-JP", "ISO-2022-JP", "UTF-16"};
    private static final String CRLF = System.getProperty("line.separator");

    /**
     * ファイル読み込みです。<br />
     * 文字コードはUTF-8 / Shift-JIS / EUC-JP / ISO-2022-JP / UTF-16のどれかとします。<br />
     * 改行コードはCR / LF / CR+LFのどれかとします。
     * @return 読み込み結果（行の区切りはシステムの改行コード）
     */
    public static String readFile(Context context, String path)
    		throws FileNotFoundException, IOException, Exception {
		FileInputStream fin = null;
		try {
			File ftmp = new File(path);

	    	// ファイルサイズ(Byte)です。
	        int size = (int) ftmp.length();
	        // 読み込んだデータを格納する変数です。
			byte[] bs = new byte[size];

	        fin = new FileInputStream(ftmp);
	        // size becomes the number of bytes actually read and is reused below as the capacity
	        // of each CharBuffer.
	        size = fin.read(bs, 0, size);
	        fin.close();

	        ByteBuffer bb = ByteBuffer.wrap(bs);
			CharBuffer ret = null;
			int loop;

	    	// 各文字コード候補で繰り返しです。
	        for (loop = 0; loop < DECODER_CHARSET.length; loop++) {
	            // Charset文字コードで、サポートされているものか判定です。
				if (Charset.isSupported(DECODER_CHARSET[loop])) {
					Charset cs = Charset.forName(DECODER_CHARSET[loop]);
					CharsetDecoder csd = cs.newDecoder();
					ret = CharBuffer.allocate(size);
					// endOfInput is true because the whole file is already in bb. A malformed or
					// unmappable sequence makes isError true, and the buffer is then rewound so
					// the next charset starts again from byte 0.
					CoderResult cr = csd.decode(bb, ret, true);

					if (cr.isError()) {
						// エラーの場合は次の文字コード候補でやり直しです。
						((Buffer) bb).rewind();
				    } else {
				    	// エラーじゃない場合、成功したものとみなし、
				    	// 文字コード候補の繰り返しから抜けます。
						break;
				    }

				}
			}

	        // loop reaches the array length only when no candidate was both supported and decoded
	        // without error.
	        if (loop >= DECODER_CHARSET.length) {
	            throw new Exception();
	        }
	        // 上限を書き込んだ位置にして、座標を先頭にします。
			((Buffer) ret).flip();
			// 文字コードに従ってデータを変換します。
	        String data = ret.toString();
	        // 改行コードは全てシステムの改行コードに変更します。
			data = data.replaceAll("\r\n", "\r");
			// CR+LF is collapsed to CR first so that it is not turned into two breaks: a\r\nb\nc
			// becomes a\rb\rc, and then a, b and c joined by the system separator.
			data = data.replaceAll("\n", "\r");
			data = data.replaceAll("\r", CRLF);
			return data;
		} finally {
			if (fin != null) {
                fin.close();
			}
		}
    }

}
