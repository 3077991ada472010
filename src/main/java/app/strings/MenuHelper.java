package app.strings;

/** Opening an object chosen from a list: the game tracks it and says where it is. */
public final class MenuHelper {
    private MenuHelper() {
    }

    public static void openEmitterMenu(GameWorld world, Emitter emitter) {
        GameStateKt.stopTracking(world, false);
        world.trackingHandle = emitter;
        world.setGameState(GameState.PLAYING);
        world.showMessage(GameStateKt.describeItemLocation(world, emitter), true);
    }
}
