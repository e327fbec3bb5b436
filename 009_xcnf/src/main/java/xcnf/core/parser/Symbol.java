package xcnf.core.parser;

/**
 * A token of a {@link Stream}: its type, its value and where it stands in the parsed text.
 */
public final class Symbol {

  public static final int NUMBER = 1;
  public static final int STRING = 2;
  /** An unquoted name; its text is as written. */
  public static final int NAME = 3;
  /** A name in double quotes (SQL mode); its text is the name without the quotes. */
  public static final int QUOTED_NAME = 4;
  /** A bind variable: ?, :name, &name or ${name}. */
  public static final int PARAMETER = 5;
  /** A reserved word of SQL (SQL mode only). */
  public static final int KEYWORD = 6;
  public static final int COMMA = 10;
  public static final int DOT = 11;
  public static final int LEFT_PAREN = 12;
  public static final int RIGHT_PAREN = 13;
  public static final int SEMICOLON = 14;
  public static final int OPERATOR = 15;
  /** The end of the text. */
  public static final int END = 38;

  private final int type;
  private final String text;
  private final int start;
  private final int end;

  Symbol(int type, String text, int start, int end) {
    this.type = type;
    this.text = text;
    this.start = start;
    this.end = end;
  }

  public int getType() {
    return type;
  }

  /**
   * Returns the value: strings and quoted names without their quotes, anything else as written.
   */
  public String getText() {
    return text;
  }

  /**
   * Returns the index of the first character in the parsed text.
   */
  public int getStart() {
    return start;
  }

  /**
   * Returns the index after the last character in the parsed text.
   */
  public int getEnd() {
    return end;
  }

  /**
   * Tells whether this is the given keyword (case-insensitive).
   */
  boolean isKeyword(String keyword) {
    return type == KEYWORD && text.equalsIgnoreCase(keyword);
  }

}
