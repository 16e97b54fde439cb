/*
 * Supplies the bundle's icons as Swing Icons, loading each one once and caching it by file name.
 * Every public accessor calls tryGetImage, which passes the "/images/icons/" directory and the
 * file name to ImageLoader. ImageLoader builds an ImageIconWrapper on the first request for a name
 * and returns that same instance afterwards. The static block preloads all ten icons when the
 * class initialises. A load failure is logged and gives an empty icon rather than an exception.
 * asResource turns an icon back into a URL through the full path stored in it.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.resources.Key;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageResource {

    private ImageResource() {}

    private static boolean isG5 = true;

    static {
        if (isG5) {
            tryGetImage("thumbsup.png");
            tryGetImage("program-until-undefined.png");
            tryGetImage("warning.png");
            tryGetImage("program-until.png");
            tryGetImage("plus_icon.png");
            tryGetImage("delete.png");
            tryGetImage("tcp_small.png");
            tryGetImage("thumbsdown.png");
            tryGetImage("dummy.png");
            tryGetImage("tcp.png");
        }
    }

    private static Icon tryGetImage(String fileName) {
        if (isG5) {
            return ImageLoader.getIconImage("/images/icons/",fileName);
        } else {
            return ImageLoader.getIconImage("<g3ImagesDir>", fileName);
        }
    }

    private final static class ImageLoader {
        /**
         * Keyed by file name alone, not by directory plus name. A later request for "tcp.png"
         * under another directory therefore returns the icon cached first.
         */
        private final static HashMap<String, Icon> cachedIconResources = new HashMap<String, Icon>();

        /**
         * Example: getIconImage("/images/icons/", "tcp.png") loads "/images/icons/tcp.png" on the
         * first call; later calls skip the load and return the cached wrapper.
         */
        static Icon getIconImage(String path, String resource) {
            if (!cachedIconResources.containsKey(resource)) {
                String resourcePath = path + resource;
                cachedIconResources.put(resource, new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
            }
            return cachedIconResources.get(resource);
        }

        private static BufferedImage tryToLoadImage(String resource) {
            try {
                // getResource returns null for an absent resource and ImageIO.read then throws
                // IllegalArgumentException, which also leads to the file fallback.
                return ImageIO.read(ImageLoader.class.getResource(resource));
            } catch (IOException | IllegalArgumentException e1) {
                Log.warning("Failed to load image as bundle resource", e1);
                // Falls back to reading the same string as a file path; for
                // "/images/icons/tcp.png" that is an absolute path from the file system root. If
                // this read also fails, the method returns null.
                try {
                    return ImageIO.read(new File(resource));
                } catch (IOException e2) {
                    Log.warning("Failed to load image as file '" + resource + "'.", e2);
                    return null;
                }
            }
        }

        /**
         * Keeps the full resource path as the icon description, which asResource depends on. It
         * also keeps the short file name for toString.
         */
        private static class ImageIconWrapper extends ImageIcon {
            private final String name;
            private final String fullName;

            ImageIconWrapper(String fullPathToResource, BufferedImage image) {
                // ImageIcon refuses a null image, so a failed load gives an empty icon.
                if (image != null) {
                    setImage(image);
                }
                // Takes the text after the last '/': "/images/icons/tcp.png" gives "tcp.png". With
                // no '/', lastIndexOf returns -1 and the whole string is kept.
                name = fullPathToResource.substring(fullPathToResource.lastIndexOf('/') + 1);
                fullName = fullPathToResource;
            }

            @Override
            public String getDescription() {
                return fullName;
            }

            @Override
            public String toString() {
                return "ImageIcon '" + name + "'";
            }
        }
    }

    @Key("thumbsup.png")
    public static Icon thumbsup() {
        return tryGetImage("thumbsup.png");
    }

    @Key("program-until-undefined.png")
    public static Icon programUntilUndefined() {
        return tryGetImage("program-until-undefined.png");
    }

    @Key("warning.png")
    public static Icon warning() {
        return tryGetImage("warning.png");
    }

    @Key("program-until.png")
    public static Icon programUntil() {
        return tryGetImage("program-until.png");
    }

    @Key("plus_icon.png")
    public static Icon plusIcon() {
        return tryGetImage("plus_icon.png");
    }

    @Key("delete.png")
    public static Icon delete() {
        return tryGetImage("delete.png");
    }

    @Key("tcp_small.png")
    public static Icon tcpSmall() {
        return tryGetImage("tcp_small.png");
    }

    @Key("thumbsdown.png")
    public static Icon thumbsdown() {
        return tryGetImage("thumbsdown.png");
    }

    @Key("dummy.png")
    public static Icon dummy() {
        return tryGetImage("dummy.png");
    }

    @Key("tcp.png")
    public static Icon tcp() {
        return tryGetImage("tcp.png");
    }

    /**
     * The icon must be an ImageIcon, or the cast throws ClassCastException. Its description, e.g.
     * "/images/icons/tcp.png", is resolved through Class.getResource, which returns null when no
     * such resource exists.
     */
    public static URL asResource(Icon iconFromImageResource){
        return ImageResource.class.getResource(((ImageIcon) iconFromImageResource).getDescription());
    }
}
