package ru.org.brivibex;

/** The videos of the folder "path" (PersonMediaActivity). */
public class PersonKinoActivity extends PersonMediaActivity {
	public PersonKinoActivity() {
		super(R.string.msg_del_video, GeneralConst.MASKA_MP4, GeneralConst.MASKA_3GP);
	}
}
