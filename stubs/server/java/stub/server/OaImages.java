/* The files that the stand-in OA server hands out: QR code PNGs, a blank signature PNG, a one-page PDF. */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class OaImages {
	private OaImages() {
	}

	/** A QR code of the text, black on white. */
	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[][] rows = new byte[m.getHeight()][m.getWidth()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				rows[y][x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return png(rows);
	}

	/** A white 120 x 40 field where the signature goes. */
	static byte[] blank() throws Exception {
		byte[][] rows = new byte[40][120];
		for (byte[] row : rows) {
			java.util.Arrays.fill(row, (byte) 255);
		}
		for (int x = 0; x < 120; x++) {
			rows[39][x] = 0;
		}
		return png(rows);
	}

	/** An 8-bit grey PNG of the rows. */
	static byte[] png(byte[][] rows) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (byte[] row : rows) {
				z.write(0);
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeInt(rows[0].length);
		h.writeInt(rows.length);
		h.write(new byte[] { 8, 0, 0, 0, 0 });
		chunk(d, "IHDR", head.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes(StandardCharsets.US_ASCII));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** A one-page PDF showing a line of ASCII text. */
	static byte[] pdf(String text) {
		String line = text.replaceAll("[^\\x20-\\x7e]", "").replace("(", "").replace(")", "").trim();
		String stream = "BT /F1 18 Tf 72 720 Td (" + (line.isEmpty() ? "Contract" : "Contract " + line) + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] at = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			at[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int a : at) {
			sb.append(String.format("%010d 00000 n \n", a));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
