/*
 * Runs when the user picks an option in the menu built by showUpdateOffer. A required offer cannot
 * be skipped, a forced choice starts the download, and otherwise the update is postponed and the
 * main menu opens.
 */
package app.strings;

import kotlin.Unit;

public final class UpdateChoiceAction implements p.a_2 {
    public final UpdateOffer offer;
    public final boolean forceUpdate;
    public final GameWorld target;

    @Override
    public final Object a() {
        // The checks run in this order, so a required offer never starts a download here, even
        // when forceUpdate is true.
        if (this.offer.required) {
            this.target.showLocalizedMessage("update_required_no_skip", true);
        } else if (this.forceUpdate) {
            GameAssets.startDownload(this.target);
        } else {
            this.target.showLocalizedMessage("update_later", true);
            GameStateKt.startMainMenu(this.target, false);
        }
        return Unit.INSTANCE;
    }

    public UpdateChoiceAction(GameWorld hud, UpdateOffer offer, boolean forceDownload) {
        this.offer = offer;
        this.target = hud;
        this.forceUpdate = forceDownload;
    }
}
