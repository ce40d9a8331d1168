/* Stand-in for the image chooser library, which no registry here serves; the app only declares a field of it. */
package com.kbeanie.imagechooser.api;

public class ImageChooserManager {
}
