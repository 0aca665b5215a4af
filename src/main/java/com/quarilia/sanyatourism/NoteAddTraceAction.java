/*
 * Edits a note, prefilled from the "editnote" extra. On save it trims the text and rejects an
 * empty note unless the "emptyok" extra is true. Otherwise it returns a TraceAction holding the
 * note with result code 2000 and finishes.
 */
package com.quarilia.sanyatourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.trace.TraceAction;

public class NoteAddTraceAction extends BaseAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_add_trace);
		final EditText et_note = (EditText) findViewById(R.id.nat_et_note);
		et_note.setText(getIntent().getStringExtra("editnote"));
		final boolean emptyOk = getIntent().getBooleanExtra("emptyok", false);
		Button btn_save = (Button) findViewById(R.id.nat_btn_save);
		btn_save.setText(OtherAppUtil.getLangStr("btn_save"));
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String note = et_note.getText().toString().trim();
				// Because of trim, a note of only spaces counts as empty.
				if (note.isEmpty() && !emptyOk) {
					Toast.makeText(NoteAddTraceAction.this, OtherAppUtil.getLangStr("txt_title_empty"), Toast.LENGTH_LONG).show();
					return;
				}
				TraceAction action = new TraceAction();
				action.setActionNote(note);
				// Callers must check for result code 2000 and read the TraceAction under the key
				// "action"; leaving without saving sets no result.
				setResult(2000, new Intent().putExtra("action", action));
				finish();
			}
		});
	}
}
