/*
 * Callbacks VideoFragment uses to ask its host to resize the web app or enter picture-in-picture.
 */
package atws.activity.video;

public interface VideoHostActivity {
    public void toggleWebAppSize(boolean webAppFullScreen, String title);
    public void enterPictureInPicture();
}
