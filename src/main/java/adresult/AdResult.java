package adresult;

import adplacement.AdPlacement;

/** A loaded ad of one network, ready to show. */
public abstract class AdResult {
    /** 0 loaded, 3 shown. */
    public int status;
    public AdPlacement placement;
    public int placementId;
    public boolean clicked;

    public abstract void show();

    public void notifyClicked() {
        clicked = true;
    }
}
