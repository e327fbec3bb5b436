package ixrevel.io;

/**
 * Context (e.g. meta data) a data format reads its input with.
 */
public interface DataFormatContext {
}
