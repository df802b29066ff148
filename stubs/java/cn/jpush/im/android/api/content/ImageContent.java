// Stand-in for JMessage's ImageContent (an image message body); no thumbnail is made: it names the image file itself.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {
    private final String path;

    public ImageContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        path = file.getAbsolutePath();
    }

    public String getLocalThumbnailPath() {
        return path;
    }
}
