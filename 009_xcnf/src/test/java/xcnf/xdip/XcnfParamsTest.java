package xcnf.xdip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import xcnf.core.XcnfTestSetup;
import xcnf.core.context.ViewContext;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.Stream;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * DIP expressions over the cells of a view model's rows, as the dip test evaluates them.
 */
class XcnfParamsTest {

  @Test
  void namesReadTheCellsOfTheCurrentRow() throws Exception {
    final ViewContext context = XcnfTestSetup.shippedDatabase("xdip");
    try {
      SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,ON_DEMAND)values(?,?,?)", "A", "V1", "x");
      SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME)values(?,?)", "B", "V2");
      final ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();
      final XcnfParams params = new XcnfParams(model);
      final Stream stream = new Stream("dip");
      stream.parse("sl_name + '@' + VIEW_NAME + (ON_DEMAND == true)");
      final IDipNode node = DipParser.parseSwitch(stream, params);
      final IDipNode current = DipParser.parseExpr("? + 1", params);
      params.setColumn(model.findColumn("VIEW_NAME"));

      params.setRow(0);
      assertEquals("A@V1true", node.evaluate(params).getValue());
      assertEquals("V11", current.evaluate(params).getValue());
      params.setRow(1);
      assertEquals("B@V2false", node.evaluate(params).getValue());

      assertEquals("unknown name NO_SUCH at 0", assertThrows(DipException.class, () -> DipParser.parseExpr("NO_SUCH", params)).getMessage());
    } finally {
      context.destroy();
    }
  }

}
