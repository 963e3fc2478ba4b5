package ru.org.brivibex;

/** The files of the folder "path" (PersonMediaActivity). */
public class PersonFileActivity extends PersonMediaActivity {
	public PersonFileActivity() {
		super(R.string.msg_del_file, GeneralConst.MASKA_TXT, GeneralConst.MASKA_HTML, GeneralConst.MASKA_HTM, GeneralConst.MASKA_PDF);
	}
}
