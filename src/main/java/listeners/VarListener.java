/*
 * Mirrors the vehicle's client variables on the speedometer as each one changes, choosing the
 * widget by the variable's name. Changes that arrive before the speedometer is created are
 * dropped, and unknown keys are ignored.
 */
package listeners;

import android.view.View;

import com.nornerel.core.ui.hud.SpeedometerManager;

import com.nornerel.core.ClientVars;

/**
 * Case 2: what the speedometer shows of the vehicle's client variables. The scale runs to 160 km/h,
 * 240 for vehicle type 1 (fast cars) and 400 for type 2 (aircraft); lights, engine and doors are 0
 * off and 1 on; the turn signal is 0 none, 1 left, 2 right, 3 both (hazard).
 */
public final class VarListener implements ClientVars.IntListener {
    private final SpeedometerManager manager;
    private final int which;

    public VarListener(SpeedometerManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    /**
     * Dims an indicator instead of hiding it: full opacity when on, a quarter when off.
     */
    private static void lit(View view, boolean on) {
        view.setAlpha(on ? 1f : 0.25f);
    }

    @Override
    public void onIntChanged(String key, int value) {
        SpeedometerManager m = manager;
        if (!m.isCreated()) return;
        switch (key) {
            case "client_veh_type": {
                // The scale labels are tenths of the maximum. For example, type 1 gives 240, so
                // label 3 reads 72; any other type uses 160.
                int max = value == 1 ? 240 : value == 2 ? 400 : 160;
                m.speedProgress.setEndValue(max);
                for (int i = 0; i < m.speedTexts.length; i++) m.speedTexts[i].setText(String.valueOf(max * i / 10));
                break;
            }
            case "client_veh_speed":
                m.speedProgress.setValue(value);
                m.speedText.setText(String.valueOf(value));
                break;
            case "client_veh_fuel": m.fuelText.setText(String.valueOf(value)); break;
            case "client_veh_hp": m.hpText.setText(String.valueOf(value)); break;
            case "client_veh_lights": lit(m.inLight, value > 0); break;
            case "client_veh_engine": lit(m.inEngine, value > 0); break;
            case "client_veh_doors": lit(m.inKey, value > 0); break;
            // Padded with zeros to six digits in a fixed US locale, so 1234 shows as 001234.
            case "client_veh_mileage": m.mileageText.setText(String.format(java.util.Locale.US, "%06d", value)); break;
            case "client_veh_turn_type":
                // Value 3 lights both arrows, both backgrounds and the alarm; 1 or 2 lights one
                // side only; 0 lights nothing.
                lit(m.inLeft, value == 1 || value == 3);
                lit(m.inRight, value == 2 || value == 3);
                lit(m.inAlarm, value == 3);
                lit(m.turnLeftBg, value == 1 || value == 3);
                lit(m.turnRightBg, value == 2 || value == 3);
                break;
        }
    }
}
