package cn.mirevo.scrm.vip.context;

/**
 * The reply context of the message the calling thread handles.
 */
public final class ReplyContextUtil {

    private static final ThreadLocal<ReplyContext> CONTEXT = ThreadLocal.withInitial(ReplyContext::new);

    private ReplyContextUtil() {
    }

    public static ReplyContext get() {
        return CONTEXT.get();
    }

    /** Drops the thread's context: the next message starts from a fresh one. */
    public static void clear() {
        CONTEXT.remove();
    }
}
