/*
 * Adapts the inherited Asterics import panel to Perla probes. The constructor hands the view name
 * to the superclass, and the overridden hooks supply the probe and evaluation table names.
 * Invalid-row checks are delegated to ImportHelper. The ignored-column prefix list is the
 * superclass list extended with the local prefixes.
 */
package perla.analysis;

import java.sql.SQLException;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JComponent;

import ofw.bio.HMWBAstericsImportPanel;

import wfis.perla.ImportHelper;

import xcnf.core.view.model.ViewModel;

public final class AstericsImportPanelPerla
        extends HMWBAstericsImportPanel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Prefixes appended to the superclass list in getHmwbIgnoreColumnPrefixes; the blank lines
     * only group them.
     */
    private static final String[] HMWB_IGNORE_COLUMN_PREFIXES = {
        "AD_ABD_ANTEIL", "FEED_FILTRIERER_A_P", "AD_NEOZOEN_ANTEIL",
        
        "ANZAHL_FI_TAXA", "ANZAHL_TAXA_SAL", "ANZAHL_TAXA_AD", "EVENNESS",
        "FAUNA_INDEX_TYP", "ABD_SUM_AD", "FAUNA_INDEX_SICHER",
        
        "HOMO_SICHER", "HOMO_KRIT", "MIN_SCORED_TAXA",
        
        "AD_TAXA_M", "NEOZOEN_ANTEIL",
        
        "POTAMON_E",
        
        "PTI_SICHER",
        
        "RK_VERHAELTNIS", "R_DOMINANZ", "RETI",
        
        "HOMO_STDEV", "AD_STDEV_M", "PTI_STDEV",
        
        "AD_TAXA_VERTEIL",
        
        "S_ANZAHL_TAXA_ALT", "S_ANZAHL_TAXA_NEU", "S_GKL_ALT", "S_GKL_NEU"
    };
    
    public AstericsImportPanelPerla() {
        
        super("PERLA_PROBE_AUSW_ZOO");
    }
    
    protected String checkInvalid(
            Object probKey, ViewModel model,
            int row
    ) throws SQLException {
        
        // The key is cast to String, so callers must pass string keys; an empty Optional from the
        // helper becomes null for the superclass's String-returning hook.
        return ImportHelper.checkInvalidForPerla(
                getViewContext(), (String) probKey,
                model, row, "PROB_NR"
        ).orElse(null);
    }
    
    protected String getProbNrString(String probIdString) {
        
        // Identity mapping: the probe id string doubles as the probe number string.
        return probIdString;
    }
    
    protected String getProbeTableName() {
        
        return "perla_probe";
    }
    
    protected String getProbeAuswertungTableName() {
        
        return "perla_probe_ausw";
    }
    
    protected Optional<JComponent> createAdditionalComponent() {
        
        return Optional.empty();
    }
    
    @Override
    protected String[] getHmwbIgnoreColumnPrefixes() {
        
        // Inherited prefixes come first, then the 28 local ones; e.g. 3 inherited give a 31-entry
        // array, and duplicates are kept.
        return Stream.of(
                new String[][] {
                    super.getHmwbIgnoreColumnPrefixes(),
                    HMWB_IGNORE_COLUMN_PREFIXES
                }
        )
            .flatMap(Stream::of)
            .toArray(String[]::new);
    }
}
