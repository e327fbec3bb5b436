/*
 * Class with no instances whose package locates the demo's help set resource.
 */
package xcnf.jh;

public final class XCNFJavaHelp {
  // constructors
  private XCNFJavaHelp() {
    super();
  }
}
