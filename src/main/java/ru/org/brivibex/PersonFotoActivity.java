package ru.org.brivibex;

/** The photos of the folder "path" (PersonMediaActivity). */
public class PersonFotoActivity extends PersonMediaActivity {
	public PersonFotoActivity() {
		super(R.string.msg_del_foto, GeneralConst.MASKA_JPEG, GeneralConst.MASKA_JPG, GeneralConst.MASKA_PNG,
			GeneralConst.MASKB_JPEG, GeneralConst.MASKB_JPG, GeneralConst.MASKB_PNG);
	}
}
