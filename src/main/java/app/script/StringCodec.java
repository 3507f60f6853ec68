package app.script;

/**
 * Stand-in: the program hides some of its strings with this codec. It decodes nothing here, so
 * every call throws, and what rests on a hidden string (the licence check) never passes.
 */
public class StringCodec {

    public static String decodeString(String encoded) {
        throw new UnsupportedOperationException("StringCodec decodes nothing");
    }

    public static String decodeName(String encoded) {
        throw new UnsupportedOperationException("StringCodec decodes nothing");
    }
}
