/*
 * Contract for a multi-select flow with three choice constants.
 */
package yogesh.firzen.gallery;

public interface EllamMultiSelect {
    int PHOTOS = 1;
    int VIDEOS = 2;
    int WALLPAPER_SLIDESHOW = 3;

    void onMultiSelectInit(int choice);
    void onMultiSelectGo();
}
