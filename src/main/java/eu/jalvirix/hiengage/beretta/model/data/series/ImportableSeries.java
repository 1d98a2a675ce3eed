/*
 * Extends Series with an already-imported flag and an import type, and replaces bar construction
 * with a fixed 25-bar layout built from the series pulls.
 */
package eu.jalvirix.hiengage.beretta.model.data.series;

import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.Series;

import java.util.ArrayList;
import java.util.Map;

public class ImportableSeries extends Series {

    private boolean isAlreadyImported;

    private ImportType importType;

    public boolean isAlreadyImported() {
        return isAlreadyImported;
    }

    public void setAlreadyImported(boolean alreadyImported) {
        isAlreadyImported = alreadyImported;
    }

    @Override
    public void initBarsData() {
        ArrayList<SeriesBarsData> result = new ArrayList<>();
        // Computed once before the loop and passed unchanged to every bar.
        boolean hasRepetitions = hasRepetitions();

        Map<Integer, Pull> pulls = getPulls();
        // i and pullNumber always move together, so pull n feeds bar n for n from 1 to 25; pulls
        // numbered above 25 are not shown.
        for (int i = 1, pullNumber = 1; i <= 25; i++, pullNumber++) {
            Pull pull = pulls.get(pullNumber);
            // A pull that is missing or has no last attempt still gets a bar, built with null clay
            // data, so the list always holds 25 entries.
            if (pull!=null && pull.getLastAttempt() != null) {
                result.add(
                        createBarData(
                                i, i,
                                hasRepetitions,
                                pull.getLastAttempt().getClaysMap().get(1),
                                null)
                );
            } else {
                result.add(createBarData(i, i, hasRepetitions, null, null));
            }
        }
        // Replaces any bars built earlier rather than appending to them.
        this.barsData = result;
    }

    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }
}
