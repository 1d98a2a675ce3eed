/*
 * Builds the rows of a Compak series table on Android: a header row, one row per clay, and up to
 * four summary rows, each followed by a divider. The base helper supplies the shared context,
 * table layout, edit listener and the series-creation and trainer flags; this class overrides its
 * row-building and status-editing hooks. Each clay row fills sequence, platform, machine,
 * direction arrow, clay type, call delay, shot times split into single or double columns, and a
 * result marker coloured by attempt type and clay result. Unless the viewer is a trainer, long
 * presses open result-editing or double-flipping dialogs that report back through the listener.
 * setTotStat must be called before createStatsRows, or no summary rows are added.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkCancelDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditCompakDoubleShotResultDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditGenericSingleBaseShotResultDialog;

public class CompakSeriesTableHelper extends BaseSeriesTableHelper {

    /**
     * Aggregated series statistics for the summary rows; null until setTotStat is called, and
     * while null createStatsRows adds nothing.
     */
    GeneralSeriesResponseModel.CompakTotStat totStat;

    /**
     * Passes every argument unchanged to the base helper, which keeps the context, table, listener
     * and the two view flags used throughout this class.
     */
    public CompakSeriesTableHelper(Activity context, TableLayout tableLayout, EditBaseShotDialog.OnEditShotListener listener, boolean isSeriesCreation, boolean isTrainerPov) {
        super(context, tableLayout, listener, isSeriesCreation, isTrainerPov);
    }

    public void setTotStat(GeneralSeriesResponseModel.CompakTotStat totStat) {
        this.totStat = totStat;
    }

    /**
     * Inflates the Compak header and swaps in the selectable header background. A trainer gets no
     * changes. Otherwise the result header is always restyled, while the type and four shot-column
     * headers are restyled only outside series creation.
     */
    @Override
    TableRow createTableHeaderRow() {
        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_header_compak, null);

        TextView type = row.findViewById(R.id.type);
        TextView header_single1 = row.findViewById(R.id.single1_header_short);
        TextView header_single2 = row.findViewById(R.id.single2_header_short);
        TextView header_double1 = row.findViewById(R.id.header_double1);
        TextView header_double2 = row.findViewById(R.id.header_double2);
        TextView resultHeader = row.findViewById(R.id.result);

        if (!isTrainerPov) {
            if (!isSeriesCreation) {
                type.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));

                header_single1.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));

                header_single2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));

                header_double1.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));

                header_double2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            }

            resultHeader.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
        }

        return row;
    }

    @Override
    protected TableRow createTableRow(boolean clayCountsTwice, boolean clayFirstTime, int clayNumber, Clay clay) {
        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_row_compak, null);

        TextView seqNum = row.findViewById(R.id.seqNum);
        seqNum.setText(String.valueOf(clayNumber));

        TextView platform = row.findViewById(R.id.platform);
        // A null or zero platform is shown as "-", so platform 0 cannot be told apart from a
        // missing one.
        String platformStr = (clay != null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform() != 0) ? String.valueOf(clay.getAttempt().getPlatform()) : "-";
        platform.setText(platformStr);

        LinearLayout type = row.findViewById(R.id.typeLayout);

        TextView machine = row.findViewById(R.id.machine);
        machine.setText(clay != null && clay.getMachineName() != null ? clay.getMachineName() : "-");

        ImageView arrow = row.findViewById(R.id.arrow);
        // The arrow starts hidden with a default image set; it becomes visible only for a
        // direction in the switch below, so any other direction keeps it hidden.
        arrow.setVisibility(View.INVISIBLE);
        arrow.setImageBitmap(ChartUtils.getImageFromShotType2(context, ShotDirection.QUARTERING_GOING_AWAY_L));
        if (clay != null && clay.getDirection() != null) {
            // The flip-doubles long press is attached only when the clay has a direction and the
            // viewer is not a trainer.
            if (!isTrainerPov) {
                setupFlipDoubles(type, clay);
            }

            switch (clay.getDirection()) {
                case LEFT:
                case CROSSING_L:
                case QUARTERING_GOING_AWAY_L:
                case QUARTERING_INCOMER_L:
                case CENTER:
                case GOING_AWAY:
                case INCOMER:
                case RIGHT:
                case CROSSING_R:
                case QUARTERING_GOING_AWAY_R:
                case QUARTERING_INCOMER_R:
                case TEAL:
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setImageBitmap(ChartUtils.getImageFromShotType2(context, clay.getDirection()));
            }
        }

        TextView clayType = row.findViewById(R.id.clayType);
        if (clay != null && clay.getClayType() != null) {
            clayType.setText(clay.getClayType().icon);
            // A background of -1 means the clay type has no drawable, so the layout's default
            // background is kept.
            if (clay.getClayType().background != -1) {
                clayType.setBackground(ContextCompat.getDrawable(context, clay.getClayType().background));
            }
        } else {
            clayType.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }

        // A shot counts as unreliable only when its reliability is set and differs from OK; a
        // missing shot or a null reliability leaves the text uncoloured.
        boolean firstShotUnreliable = clay != null && clay.getShot(1) != null && clay.getShot(1).getReliability() != null && clay.getShot(1).getReliability() != Shot.Reliability.OK;
        // For a clay that counts twice the second flag reads the clay's default shot via getShot()
        // rather than shot 2; otherwise it reads shot 2.
        boolean secondShotUnreliable = clayCountsTwice ? (clay != null && clay.getShot() != null && clay.getShot().getReliability() != null && clay.getShot().getReliability() != Shot.Reliability.OK) : (clay != null && clay.getShot(2) != null && clay.getShot(2).getReliability() != null && clay.getShot(2).getReliability() != Shot.Reliability.OK);

        TextView delay = row.findViewById(R.id.delay);
        // A null or zero call time shows "-". Call times above 3.0 turn red: 3.25 is red, while
        // exactly 3.0 stays gray because the comparison is strict.
        String delayString = clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() != 0f ? GenericUtils.getTwoDecimalsValue(clay.getAttempt().getCallTime()) : "-";
        delay.setText(delayString);
        if (clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() > 3.0f) {
            delay.setTextColor(Color.RED);
        } else {
            delay.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        }
        delay.setTextSize(10);

        TextView singolo1 = row.findViewById(R.id.singolo1);
        TextView singolo2 = row.findViewById(R.id.singolo2);
        TextView doppio1 = row.findViewById(R.id.doppio1);
        TextView doppio2 = row.findViewById(R.id.doppio2);

        // A missing shot gives time 0, and a time of 0 is treated below as no time, showing "-"
        // with no editing.
        float firstShotTime = clay != null && clay.getShot(1) != null ? clay.getShot(1).getHitTime() : 0;
        float secondShotTime = clay != null && clay.getShot(2) != null ? clay.getShot(2).getHitTime() : 0;

        // For a double, both single columns show "-". The first appearance puts shot 1's time
        // under doppio1, the second under doppio2, and both display getShot(1)'s hit time; only
        // the column and the reliability flag used for colouring differ.
        if (clayCountsTwice) {
            singolo1.setText("-");
            singolo2.setText("-");

            if (clayFirstTime) {
                if (firstShotUnreliable) {
                    doppio1.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                }

                if (firstShotTime != 0) {
                    doppio1.setText(GenericUtils.getTwoDecimalsValue(firstShotTime));

                    // The true flag is passed for both double columns, since both show shot 1's
                    // time.
                    setupShotTimeEditing(doppio1, clay, true);
                    doppio1.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                } else {
                    doppio1.setText("-");
                }

                doppio2.setText("-");
            } else {
                doppio1.setText("-");

                if (secondShotUnreliable) {
                    doppio2.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                }

                if (firstShotTime != 0) {
                    doppio2.setText(GenericUtils.getTwoDecimalsValue(firstShotTime));

                    setupShotTimeEditing(doppio2, clay, true);
                    doppio2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                } else {
                    doppio2.setText("-");
                }
            }
        } else {
            doppio1.setText("-");
            doppio2.setText("-");

            if (firstShotUnreliable) {
                singolo1.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }
            if (secondShotUnreliable) {
                singolo2.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }

            if (firstShotTime != 0) {
                singolo1.setText(GenericUtils.getTwoDecimalsValue(firstShotTime));

                setupShotTimeEditing(singolo1, clay, true);
                singolo1.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                singolo1.setText("-");
            }
            if (secondShotTime != 0) {
                singolo2.setText(GenericUtils.getTwoDecimalsValue(secondShotTime));

                setupShotTimeEditing(singolo2, clay, false);
                singolo2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                singolo2.setText("-");
            }
        }

        // The status layout, not the tot text, receives the long-press editor.
        RelativeLayout marcatore = row.findViewById(R.id.status_relativeLayout);

        TextView tot = row.findViewById(R.id.tot);
        if (clay != null) {
            // Sets the marker text by attempt type. Result editing is attached in each listed
            // branch unless the viewer is a trainer; a type outside VALID, REPETITION and
            // NO_TARGET gets neither text nor editing.
            switch (clay.getAttempt().getAttemptType()) {
                case VALID:
                    // A valid attempt shows the repetition symbol only when its pull has
                    // repetitions and the session has frequent repetitions enabled; either way it
                    // stays editable.
                    if (clay.getAttempt().getPull().hasRepetitions() && Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                        tot.setText(context.getString(R.string.r_symb));
                        tot.setTextSize(10);

                        if (!isTrainerPov) {
                            setupStatusEditing(marcatore, clay, clayCountsTwice);
                        }
                    } else {
                        if (!isTrainerPov) {
                            setupStatusEditing(marcatore, clay, clayCountsTwice);
                        }
                    }
                    break;
                case REPETITION:
                    tot.setText(context.getString(R.string.r_symb));
                    tot.setTextSize(10);

                    if (!isTrainerPov) {
                        setupStatusEditing(marcatore, clay, clayCountsTwice);
                    }
                    break;
                case NO_TARGET:
                    tot.setText(context.getString(R.string.nt_symb));
                    tot.setTextSize(10);
                    tot.setTypeface(null, Typeface.BOLD);
                    // A no-target marker is black when there is no earlier attempt type or the
                    // earlier one was also no-target. Otherwise it takes the previous clay's
                    // result colour: red for a miss, green for a first-shot hit, yellow for a
                    // second-shot hit, and black for any other result or no previous clay.
                    if (clay.getAttempt().getPreviousAttemptType() == null || clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NO_TARGET)) {
                        tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    } else {
                        if (clay.getPreviousClay() != null) {
                            switch (clay.getPreviousClay().getClayResult()) {
                                case NEGATIVE:
                                    tot.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    break;
                                case POSITIVE_FIRST_SHOT:
                                    tot.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                    break;
                                case POSITIVE_SECOND_SHOT:
                                    tot.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    break;
                                default:
                                    tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                            }
                        } else {
                            tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                        }
                    }

                    if (!isTrainerPov) {
                        setupStatusEditing(marcatore, clay, clayCountsTwice);
                    }
                    break;
            }

            // Picks the marker background from the clay result. Runs after the attempt-type
            // switch, so its text changes override the text set there.
            switch (clay.getClayResult()) {
                case POSITIVE_FIRST_SHOT:
                    // No-target attempts keep their coloured text with no circle.
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {
                        tot.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                    }
                    break;
                case POSITIVE_SECOND_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {
                        tot.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                        // Returns early, keeping the yellow circle and any earlier text, unless
                        // the attempt is VALID and not all three of these hold: pull has
                        // repetitions, last attempt, frequent repetitions on. Example: a valid
                        // attempt with no repetitions shows "2"; a valid, last attempt with
                        // repetitions and the setting on keeps the repetition symbol. The early
                        // return skips only the "2" label, since nothing else follows the switch.
                        if (!(clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID && (!clay.getAttempt().getPull().hasRepetitions() || !clay.isLastAttempt() || !Session.getInstance(context).isFrequentRepetitionsEnabled()))) {
                            return row;
                        }

                        tot.setText("2");
                        tot.setTextSize(10);
                        tot.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    }
                    break;
                case NEGATIVE:
                    // A miss gets the red circle only for valid or repeated attempts, so a
                    // no-target miss keeps its coloured text alone.
                    if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID || clay.getAttempt().getAttemptType() == Attempt.AttemptType.REPETITION) {
                        tot.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                    }
                    break;
                case DEFAULT:
                    tot.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                    break;
            }
        } else {
            tot.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }

        return row;
    }

    @Override
    protected void createStatsRows() {
        if (totStat != null) {
            if (totStat.getFirst_try() != null) {
                tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("first_try"), totStat.getFirst_try().getFirstShotTime(), totStat.getFirst_try().getSecondShotTime(), totStat.getFirst_try().getDouble1(), totStat.getFirst_try().getDouble2(), totStat.getFirst_try().getCount()), tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
            }

            if (totStat.getSecond_try() != null) {
                tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("second_try"), totStat.getSecond_try().getFirstShotTime(), totStat.getSecond_try().getSecondShotTime(), totStat.getSecond_try().getDouble1(), totStat.getSecond_try().getDouble2(), totStat.getSecond_try().getCount()), tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
            }

            if (totStat.getMissed() != null) {
                tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("missed"), totStat.getMissed().getFirstShotTime(), totStat.getMissed().getSecondShotTime(), totStat.getMissed().getDouble1(), totStat.getMissed().getDouble2(), totStat.getMissed().getCount()), tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
            }

            if (totStat.getTotal() != null) {
                tableLayout.addView(createCompakSeriesResultRow(ShotResultType.DEFAULT, totStat.getTotal().getFirstShotTime(), totStat.getTotal().getSecondShotTime(), totStat.getTotal().getDouble1(), totStat.getTotal().getDouble2(), totStat.getTotal().getCount()), tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 10, 21));
            }
        }
    }

    /**
     * Builds one summary row from pre-formatted strings. type picks the circle colour and the
     * style: DEFAULT is the total row, with plain borders and bold averages; other types get
     * filled borders. Each average that is null or "-" shows "-"; anything else goes through
     * two-decimal formatting.
     */
    private TableRow createCompakSeriesResultRow(ShotResultType type, String firstTryAvg, String secondTryAvg, String doublesAvg1, String doublesAvg2, String shots) {
        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_result_compak, null);
        TextView t0 = row.findViewById(R.id.shot);
        // Types outside the three coloured ones, including DEFAULT, leave the circle cell with no
        // background.
        switch (type) {
            case POSITIVE_FIRST_SHOT:
                t0.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                break;
            case POSITIVE_SECOND_SHOT:
                t0.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                break;
            case NEGATIVE:
                t0.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                break;
            case DEFAULT:
                break;
            default:
                break;
        }

        View tv = row.findViewById(R.id.emptyView);
        // The empty cell next to the circle gets a border only on category rows, leaving the total
        // row's first cells borderless.
        if (type != ShotResultType.DEFAULT) {
            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        TextView v2 = row.findViewById(R.id.firstTry_avg);
        String value2 = firstTryAvg != null && !firstTryAvg.equals("-") ? GenericUtils.getTwoDecimalsValue(firstTryAvg) : "-";

        v2.setText(value2);
        if (type != ShotResultType.DEFAULT) {
            v2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            v2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            v2.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }


        TextView v3 = row.findViewById(R.id.secondTry_avg);
        String value3 = secondTryAvg != null && !secondTryAvg.equals("-") ? GenericUtils.getTwoDecimalsValue(secondTryAvg) : "-";

        v3.setText(value3);
        if (type != ShotResultType.DEFAULT) {
            v3.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            v3.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            v3.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView v4 = row.findViewById(R.id.doppio1_avg);
        String value4 = doublesAvg1 != null && !doublesAvg1.equals("-") ? GenericUtils.getTwoDecimalsValue(doublesAvg1) : "-";

        v4.setText(value4);
        if (type != ShotResultType.DEFAULT) {
            v4.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            v4.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            v4.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView v5 = row.findViewById(R.id.doppio2_avg);
        String value5 = doublesAvg2 != null && !doublesAvg2.equals("-") ? GenericUtils.getTwoDecimalsValue(doublesAvg2) : "-";

        v5.setText(value5);
        if (type != ShotResultType.DEFAULT) {
            v5.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            v5.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            v5.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView v6 = row.findViewById(R.id.tot);
        if (type != ShotResultType.DEFAULT) {
            v6.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            v6.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        // The count is shown as given, with no formatting; only null becomes "-".
        v6.setText(shots != null ? shots : "-");

        return row;
    }

    @Override
    protected void setupStatusEditing(RelativeLayout statusLayout, Clay clay, boolean clayCountsTwice) {
        statusLayout.setOnLongClickListener(v -> {

            if (clayCountsTwice) {
                new EditCompakDoubleShotResultDialog(context, clay, listener).show();
            } else {
                new EditGenericSingleBaseShotResultDialog(context, clay, listener).show();
            }

            return true;
        });
    }

    /**
     * Attaches a long press to the type cell. For a double attempt it asks for confirmation to
     * flip the two clays, showing the target numbers of the clays under keys 1 and 2 of the
     * attempt's clay map, which must therefore both exist. For any other attempt it only shows an
     * informational dialog.
     */
    protected void setupFlipDoubles(LinearLayout type, Clay clay) {
        type.setOnLongClickListener(v -> {
            String title = context.getString(R.string.edit_shot_flip_compak_doubles_title);
            String message;

            if (clay.getAttempt().isDouble()) {
                message = context.getString(R.string.edit_shot_flip_compak_doubles_message, clay.getAttempt().getClaysMap().get(1).getTargetNumber(), clay.getAttempt().getClaysMap().get(2).getTargetNumber());
                // On confirm, the listener is cast to the Compak edit-shot listener, so any
                // listener used with double attempts must implement that interface or the cast
                // throws when the dialog is confirmed. Cancel does nothing.
                SimpleTitleMessageOkCancelDialog dialog = new SimpleTitleMessageOkCancelDialog(type.getContext(), title, message, (dialogInterface, which) -> ((EditCompakDoubleShotResultDialog.OnCompakEditShotListener) listener).onFlipDoublesEdited(clay.getId()), null);
                dialog.show();
            } else {
                message = context.getString(R.string.edit_shot_flip_compak_doubles_info);
                SimpleTitleMessageDialog dialog = new SimpleTitleMessageDialog(type.getContext(), title, message);
                dialog.show();
            }

            return true;
        });
    }
}
