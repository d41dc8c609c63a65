/*
 * Drives two beauty effects of a VideoRecorder from two radio groups, with one listener serving
 * both. The type group picks which effect is being tuned, and the level group picks its strength
 * from 0 to 1 in steps of 0.2. Each type remembers the level button last applied to it, so
 * switching type re-checks that button, and the level group's callback then sends the strength to
 * the recorder.
 */
package com.dalvatec.record.video.ui;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvatec.record.R;
import com.dalvatec.record.video.recorder.VideoRecorder;
import com.dalvatec.utils.EventTracker;

public class BeautyPanelController implements RadioGroup.OnCheckedChangeListener {
	private final RadioGroup typeGroup;
	private final RadioGroup levelGroup;
	private final VideoRecorder engine;
	/**
	 * Set by any level change, so callers can tell whether the controls were used.
	 */
	private boolean adjusted;
	private int skinLevelId;
	private int faceLevelId;

	public BeautyPanelController(ViewGroup panel, VideoRecorder engine) {
		this.engine = engine;
		typeGroup = (RadioGroup) panel.findViewById(R.id.cooshot_beauty_layout_record);
		typeGroup.setOnCheckedChangeListener(this);

		levelGroup = (RadioGroup) panel.findViewById(R.id.dalvatec_beauty_radio_level_record);
		levelGroup.setOnCheckedChangeListener(this);

		((RadioButton) levelGroup.findViewById(R.id.dalvatec_radio_level_2_record)).setChecked(true);
		// Checking the default button above fires onCheckedChanged, which goes through applyLevel
		// and sets adjusted, so the flag is cleared again here.
		adjusted = false;

		skinLevelId = R.id.dalvatec_radio_level_2_record;
		faceLevelId = R.id.dalvatec_radio_level_2_record;
	}

	/**
	 * Stores the level button for whichever type is checked and sends the strength to that effect;
	 * with neither type checked, or no engine, only the flag changes.
	 */
	private void applyLevel(float params) {
		adjusted = true;
		int filterId = typeGroup.getCheckedRadioButtonId();

		if (engine != null) {
			// effect 0 is the skin filter, effect 1 the face filter
			if (filterId == R.id.dalvatec_radio_skin_record) {
				skinLevelId = levelGroup.getCheckedRadioButtonId();
				engine.setEffectLevel(0, params);
			} else if (filterId == R.id.dalvatec_radio_face_record) {
				faceLevelId = levelGroup.getCheckedRadioButtonId();
				engine.setEffectLevel(1, params);
			}
		}
	}

	public boolean isAdjusted() {
		return adjusted;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Type ids and level ids come from different groups, so one chain of comparisons handles
		// both; for example, level 3 sends 0.6 to the checked effect.
		if (checkedId == R.id.dalvatec_radio_skin_record) {
			((RadioButton) levelGroup.findViewById(skinLevelId)).setChecked(true);
			EventTracker.trackEvent(R.string.V120_record_page_beauty_colour_clik);
		} else if (checkedId == R.id.dalvatec_radio_face_record) {
			((RadioButton) levelGroup.findViewById(faceLevelId)).setChecked(true);
			EventTracker.trackEvent(R.string.V120_record_page_beauty_facefit_clik);
		} else if (checkedId == R.id.dalvatec_radio_level_none_record) {
			applyLevel(0);
		} else if (checkedId == R.id.dalvatec_radio_level_1_record) {
			applyLevel(0.2f);
		} else if (checkedId == R.id.dalvatec_radio_level_2_record) {
			applyLevel(0.4f);
		} else if (checkedId == R.id.dalvatec_radio_level_3_record) {
			applyLevel(0.6f);
		} else if (checkedId == R.id.dalvatec_radio_level_4_record) {
			applyLevel(0.8f);
		} else if (checkedId == R.id.dalvatec_radio_level_5_record) {
			applyLevel(1f);
		}

	}
}
