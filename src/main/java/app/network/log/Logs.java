package app.network.log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The log tags of the stats part: each class that logs registers its tag.
 */
public class Logs {

    public static final Set<String> tags = new CopyOnWriteArraySet<String>();

    public static void register(Class<?> owner) {
        tags.add(owner.getSimpleName());
    }
}
