package ru.org.brivibex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chat screen (menu 133): shows the protocol file GeneralValues.chatPath and appends each typed
 * message to it, one line "date time text". No chat server is called.
 */
public class ChatActivity extends Activity {
	private File chatFile;
	private TextView mTextView;
	private EditText mEditText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        setTitle(getResources().getString(R.string.menu_chat));
        // A bare file name (the default setting) lies in the data folder.
        chatFile = new File(GeneralValues.chatPath);
        if (!chatFile.isAbsolute())
        	chatFile = new File(GeneralValues.mainPath, GeneralValues.chatPath);
        Log.v("===", "=== ChatActivity chatFile = " + chatFile);
        mTextView = (TextView) findViewById(R.id.chat_text);
        mEditText = (EditText) findViewById(R.id.chat_edit);
        try {
        	if (chatFile.exists()) {
        		InputStream in = new FileInputStream(chatFile);
        		ByteArrayOutputStream text = new ByteArrayOutputStream();
        		GeneralUtils.copyStream(in, text);
        		in.close();
        		mTextView.setText(new String(text.toByteArray(), StandardCharsets.UTF_8));
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        ((Button) findViewById(R.id.button_send)).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                	send(mEditText.getText().toString().trim());
                }
        });
	}

	/** Appends a non-empty message with its date and time to the protocol file and the screen. */
	private void send(String msg) {
		if (msg.length() == 0)
			return;
		String line = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + " " + msg + "\n";
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(chatFile, true), StandardCharsets.UTF_8);
			out.write(line);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.msg_unable_save_file) + chatFile, Toast.LENGTH_SHORT).show();
			return;
		}
		mTextView.append(line);
		mEditText.setText("");
	}
}
