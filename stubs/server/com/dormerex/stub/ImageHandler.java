// Stand-in server part: images under /images/ (avatars, badge, app and other icons), uploaded ones or small PNGs it draws.
package com.dormerex.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class ImageHandler extends ServiceHandler {

	private static final int SIZE = 48;

	ImageHandler(Store store) {
		super(store, 1);
	}

	@Override
	protected Reply answer(Call c) {
		String path = String.join("/", c.path);
		if (!c.is("GET", 2) || !path.endsWith(".png")) {
			return null;
		}
		byte[] uploaded = store.images.get(path);
		return Reply.bytes(uploaded != null ? uploaded : draw(path.hashCode()), "image/png");
	}

	/** A square in a colour of its own, with a lighter frame. */
	private static byte[] draw(int seed) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		int colour = seed & 0x7f7f7f;
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				boolean frame = x < 4 || y < 4 || x >= SIZE - 4 || y >= SIZE - 4;
				image.setRGB(x, y, frame ? colour | 0x808080 : colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
