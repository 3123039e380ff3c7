/*
 * Holds fixed tables of attribute ids as public static final int arrays, with no methods or logic
 * of its own; other code reads the arrays directly. Within each array the values run in ascending
 * numeric order, so the two ids in a name are that array's smallest and largest entries, and a
 * single id in a name is the array's only entry. The same id can appear in many arrays at a
 * different index in each, so a position means something only against the array it came from.
 * Suffixes _SHORT and _COPY separate arrays whose names would otherwise collide, and several empty
 * arrays exist side by side as separate objects.
 */
package app.styleables;

// styleable ids
// each array is named after its first and last attribute id

public abstract class StyleableIds {
  /**
   * Twenty-nine ids, with index 0 holding 0x7f03005f and index 28 holding 0x7f030625. The name
   * gives only the two ends, not a full run: nothing from 0x7f030068 to 0x7f03017d appears between
   * index 2 and index 3. The final modifier fixes only the reference, so an element assigned
   * through this field changes the array for every reader.
   */
  public static final int[] ATTRS_7F03005F_7F030625 = new int[] {
    0x7f03005f,
    0x7f030066,
    0x7f030067,
    0x7f03017e,
    0x7f03017f,
    0x7f030180,
    0x7f030181,
    0x7f030182,
    0x7f030183,
    0x7f0301d5,
    0x7f030205,
    0x7f030206,
    0x7f030233,
    0x7f0302da,
    0x7f0302e2,
    0x7f0302e9,
    0x7f0302ea,
    0x7f0302f1,
    0x7f030308,
    0x7f03032b,
    0x7f0303b6,
    0x7f03044c,
    0x7f030499,
    0x7f0304ac,
    0x7f0304ad,
    0x7f03056f,
    0x7f030574,
    0x7f030616,
    0x7f030625
  };

  /**
   * One-element array whose name is its only value, so index 0 is the only valid position. The
   * same id also sits at index 0 of ATTRS_010100B3_7F030395, ATTRS_010100B3_01010181 and
   * ATTRS_010100B3_7F03062F.
   */
  public static final int[] ATTRS_010100B3 = new int[] {
    0x010100b3
  };

  /**
   * Single value 0x0101013f. The same id is at index 0 of ATTRS_0101013F_7F03018B but at index 11
   * of ATTRS_010100C4_7F030664, so an index taken from one array cannot be reused on another.
   */
  public static final int[] ATTRS_0101013F = new int[] {
    0x0101013f
  };

  /**
   * Length zero, so any index access throws ArrayIndexOutOfBoundsException and a loop over it runs
   * zero times. NO_ATTRS, ZERO_ATTRS, BLANK_ATTRS and VOID_ATTRS are empty too, but each is a
   * distinct object: == between any two of them is false, while Arrays.equals is true.
   */
  public static final int[] EMPTY_ATTRS = new int[] {
  };

  /**
   * Six ids that share the first and last value with ATTRS_7F03005F_7F030625, which is why the
   * suffix is needed to keep the names apart. It is not a subset of that array, because 0x7f03010f
   * at index 2 does not appear there. The shared id 0x7f0302da is at index 3 here and at index 13
   * in the longer array.
   */
  public static final int[] ATTRS_7F03005F_7F030625_SHORT = new int[] {
    0x7f03005f,
    0x7f030066,
    0x7f03010f,
    0x7f0302da,
    0x7f030574,
    0x7f030625
  };

  /**
   * Holds only these two ids; nothing between them is included.
   */
  public static final int[] ATTRS_7F030254_7F030315 = new int[] {
    0x7f030254,
    0x7f030315
  };

  /**
   * Two entries that skip one id: 0x7f030036 is not here, though it does appear in
   * ATTRS_01010057_7F03067D.
   */
  public static final int[] ATTRS_7F030035_7F030037 = new int[] {
    0x7f030035,
    0x7f030037
  };

  public static final int[] ATTRS_7F030046 = new int[] {
    0x7f030046
  };

  /**
   * Eight ids. The first, 0x010100f2, also opens ATTRS_010100F2_7F030040, ATTRS_010100F2_7F030656
   * and their variants, but the later entries differ in each array.
   */
  public static final int[] ATTRS_010100F2_7F030531 = new int[] {
    0x010100f2,
    0x7f0300af,
    0x7f0300b2,
    0x7f0303aa,
    0x7f0303ab,
    0x7f030448,
    0x7f030529,
    0x7f030531
  };

  /**
   * Six ids. ATTRS_0101011C_0101030D_COPY holds the same six values in the same order but is a
   * separate array, so writing an element of one leaves the other unchanged.
   */
  public static final int[] ATTRS_0101011C_0101030D = new int[] {
    0x0101011c,
    0x01010194,
    0x01010195,
    0x01010196,
    0x0101030c,
    0x0101030d
  };

  /**
   * Two ids. 0x01010199 also forms ATTRS_01010199 alone and opens ATTRS_01010199_0101044B.
   */
  public static final int[] ATTRS_010100D0_01010199 = new int[] {
    0x010100d0,
    0x01010199
  };

  /**
   * Four ids: 0x01010199 at index 0, followed by the unbroken run 0x01010449 to 0x0101044b at
   * indexes 1 to 3.
   */
  public static final int[] ATTRS_01010199_0101044B = new int[] {
    0x01010199,
    0x01010449,
    0x0101044a,
    0x0101044b
  };

  /**
   * Nine ids. 0x7f03039f and 0x7f0303a0 sit side by side here at indexes 5 and 6, and they also
   * appear in ATTRS_01010034_7F030615.
   */
  public static final int[] ATTRS_010100D4_7F030563 = new int[] {
    0x010100d4,
    0x0101048f,
    0x01010540,
    0x7f030233,
    0x7f030256,
    0x7f03039f,
    0x7f0303a0,
    0x7f0303a1,
    0x7f030563
  };

  /**
   * Holds four values out of the seven ids its name spans. 0x7f03055c, 0x7f03055d and 0x7f03055e
   * are left out: the last two make up ATTRS_7F03055D_7F03055E, and 0x7f03055c sits in
   * ATTRS_010101E5_7F030567.
   */
  public static final int[] ATTRS_7F03055A_7F030560 = new int[] {
    0x7f03055a,
    0x7f03055b,
    0x7f03055f,
    0x7f030560
  };

  /**
   * An unbroken run of three ids, so index i holds 0x7f03039b + i.
   */
  public static final int[] ATTRS_7F03039B_7F03039D = new int[] {
    0x7f03039b,
    0x7f03039c,
    0x7f03039d
  };

  /**
   * Empty, like EMPTY_ATTRS, but a separate instance. Code that tests for an empty table should
   * check its length rather than compare identity with one of these fields.
   */
  public static final int[] NO_ATTRS = new int[] {
  };

  /**
   * Four ids. The first, 0x01010119, also opens ATTRS_01010119_7F03054C, and 0x7f03054c appears in
   * both arrays, at index 1 here and at index 6 there.
   */
  public static final int[] ATTRS_01010119_7F030614 = new int[] {
    0x01010119,
    0x7f03054c,
    0x7f030613,
    0x7f030614
  };

  /**
   * Four ids: 0x01010142 and then the unbroken run 0x7f03060b to 0x7f03060d.
   */
  public static final int[] ATTRS_01010142_7F03060D = new int[] {
    0x01010142,
    0x7f03060b,
    0x7f03060c,
    0x7f03060d
  };

  /**
   * Seven ids: 0x01010034, the run 0x0101016d to 0x01010170 at indexes 1 to 4, and 0x01010392 and
   * 0x01010393 at indexes 5 and 6.
   */
  public static final int[] ATTRS_01010034_01010393 = new int[] {
    0x01010034,
    0x0101016d,
    0x0101016e,
    0x0101016f,
    0x01010170,
    0x01010392,
    0x01010393
  };

  /**
   * Twenty-two ids. The last two, 0x7f0305a6 and 0x7f0305ed, also end ATTRS_01010095_7F0305ED, and
   * both arrays also contain 0x7f0302b5 and 0x7f0302c0.
   */
  public static final int[] ATTRS_01010034_7F0305ED = new int[] {
    0x01010034,
    0x7f030058,
    0x7f030059,
    0x7f03005a,
    0x7f03005b,
    0x7f03005c,
    0x7f03021d,
    0x7f03021e,
    0x7f03021f,
    0x7f030220,
    0x7f030222,
    0x7f030223,
    0x7f030224,
    0x7f030225,
    0x7f030237,
    0x7f03028e,
    0x7f0302b5,
    0x7f0302c0,
    0x7f03034d,
    0x7f0303a3,
    0x7f0305a6,
    0x7f0305ed
  };

  /**
   * The largest table here, with 127 ids. Index 2 holds 0x7f030010, and the run up to 0x7f030030
   * skips only 0x7f03001d, which appears instead in ATTRS_01010002_7F03062E. Because of that gap,
   * 0x7f03001c is at index 14 but 0x7f03001e is at index 15 rather than 16.
   */
  public static final int[] ATTRS_01010057_7F03067D = new int[] {
    0x01010057,
    0x010100ae,
    0x7f030010,
    0x7f030011,
    0x7f030012,
    0x7f030013,
    0x7f030014,
    0x7f030015,
    0x7f030016,
    0x7f030017,
    0x7f030018,
    0x7f030019,
    0x7f03001a,
    0x7f03001b,
    0x7f03001c,
    0x7f03001e,
    0x7f03001f,
    0x7f030020,
    0x7f030021,
    0x7f030022,
    0x7f030023,
    0x7f030024,
    0x7f030025,
    0x7f030026,
    0x7f030027,
    0x7f030028,
    0x7f030029,
    0x7f03002a,
    0x7f03002b,
    0x7f03002c,
    0x7f03002d,
    0x7f03002e,
    0x7f03002f,
    0x7f030030,
    0x7f030036,
    0x7f03003a,
    0x7f03003b,
    0x7f03003c,
    0x7f03003d,
    0x7f030056,
    0x7f030094,
    0x7f0300a7,
    0x7f0300a8,
    0x7f0300a9,
    0x7f0300aa,
    0x7f0300ab,
    0x7f0300b5,
    0x7f0300b6,
    0x7f0300d4,
    0x7f0300df,
    0x7f030120,
    0x7f030121,
    0x7f030122,
    0x7f030126,
    0x7f030127,
    0x7f030128,
    0x7f030129,
    0x7f030143,
    0x7f030145,
    0x7f03015b,
    0x7f03018e,
    0x7f0301fc,
    0x7f030201,
    0x7f030202,
    0x7f030208,
    0x7f03020d,
    0x7f03022a,
    0x7f03022b,
    0x7f03022f,
    0x7f030230,
    0x7f030232,
    0x7f0302e9,
    0x7f030300,
    0x7f0303a6,
    0x7f0303a7,
    0x7f0303a8,
    0x7f0303a9,
    0x7f0303ac,
    0x7f0303ad,
    0x7f0303ae,
    0x7f0303af,
    0x7f0303b0,
    0x7f0303b1,
    0x7f0303b2,
    0x7f0303b3,
    0x7f0303b4,
    0x7f03046e,
    0x7f03046f,
    0x7f030470,
    0x7f030498,
    0x7f03049a,
    0x7f0304b6,
    0x7f0304b8,
    0x7f0304b9,
    0x7f0304ba,
    0x7f0304e3,
    0x7f0304e8,
    0x7f0304ea,
    0x7f0304eb,
    0x7f03053e,
    0x7f03053f,
    0x7f030581,
    0x7f0305c9,
    0x7f0305cb,
    0x7f0305cc,
    0x7f0305cd,
    0x7f0305cf,
    0x7f0305d0,
    0x7f0305d1,
    0x7f0305d2,
    0x7f0305e1,
    0x7f0305e2,
    0x7f030628,
    0x7f030629,
    0x7f03062b,
    0x7f03062c,
    0x7f03065f,
    0x7f030674,
    0x7f030675,
    0x7f030676,
    0x7f030677,
    0x7f030678,
    0x7f030679,
    0x7f03067a,
    0x7f03067b,
    0x7f03067c,
    0x7f03067d
  };

  /**
   * Two ids. 0x7f0304ea also appears inside ATTRS_01010057_7F03067D.
   */
  public static final int[] ATTRS_0101030E_7F0304EA = new int[] {
    0x0101030e,
    0x7f0304ea
  };

  /**
   * Twenty-eight ids. The stretch 0x7f03006a to 0x7f03007b is unbroken except for 0x7f030070, so
   * 0x7f03006f is at index 7 and 0x7f030071 is at index 8.
   */
  public static final int[] ATTRS_7F030054_7F03065E = new int[] {
    0x7f030054,
    0x7f030060,
    0x7f03006a,
    0x7f03006b,
    0x7f03006c,
    0x7f03006d,
    0x7f03006e,
    0x7f03006f,
    0x7f030071,
    0x7f030072,
    0x7f030073,
    0x7f030074,
    0x7f030075,
    0x7f030076,
    0x7f030077,
    0x7f030078,
    0x7f030079,
    0x7f03007a,
    0x7f03007b,
    0x7f0302ee,
    0x7f0302ef,
    0x7f03034a,
    0x7f0303fb,
    0x7f0303ff,
    0x7f030453,
    0x7f030455,
    0x7f03065d,
    0x7f03065e
  };

  /**
   * Twelve ids. 0x7f030093 also appears in ATTRS_0101000E_7F030657, and 0x7f030196 in
   * ATTRS_010100D4_7F030626.
   */
  public static final int[] ATTRS_7F03008E_7F03054A = new int[] {
    0x7f03008e,
    0x7f03008f,
    0x7f030090,
    0x7f030093,
    0x7f030196,
    0x7f03028b,
    0x7f03034b,
    0x7f03034c,
    0x7f0303bf,
    0x7f0304cb,
    0x7f03051f,
    0x7f03054a
  };

  /**
   * Sixteen ids: 0x01010139 at index 0, with the remaining fifteen all in the 0x7f03 range up to
   * 0x7f030671.
   */
  public static final int[] ATTRS_01010139_7F030671 = new int[] {
    0x01010139,
    0x7f0302df,
    0x7f030307,
    0x7f03030b,
    0x7f030313,
    0x7f03040a,
    0x7f030520,
    0x7f030522,
    0x7f030634,
    0x7f030637,
    0x7f030648,
    0x7f030667,
    0x7f03066d,
    0x7f03066f,
    0x7f030670,
    0x7f030671
  };

  /**
   * Seventeen ids. 0x7f030278 to 0x7f03027f runs here without 0x7f03027c, which is in
   * ATTRS_01010119_7F03054C.
   */
  public static final int[] ATTRS_7F030038_7F0304C4 = new int[] {
    0x7f030038,
    0x7f030068,
    0x7f030233,
    0x7f030278,
    0x7f030279,
    0x7f03027a,
    0x7f03027b,
    0x7f03027d,
    0x7f03027e,
    0x7f03027f,
    0x7f0302e3,
    0x7f030405,
    0x7f03044b,
    0x7f030465,
    0x7f030467,
    0x7f030468,
    0x7f0304c4
  };

  /**
   * Five ids. The last two, 0x7f0304f2 and 0x7f0304fd, are the entire content of
   * ATTRS_7F0304F2_7F0304FD and also end several other arrays, such as ATTRS_0101000E_7F0304FD.
   */
  public static final int[] ATTRS_01010140_7F0304FD = new int[] {
    0x01010140,
    0x7f030163,
    0x7f030324,
    0x7f0304f2,
    0x7f0304fd
  };

  /**
   * Twenty-five ids. 0x7f030082 to 0x7f03008c runs here without 0x7f030088, which forms
   * ATTRS_7F030088 on its own.
   */
  public static final int[] ATTRS_0101011F_7F03051E = new int[] {
    0x0101011f,
    0x01010120,
    0x01010440,
    0x7f030068,
    0x7f030082,
    0x7f030083,
    0x7f030084,
    0x7f030085,
    0x7f030086,
    0x7f030087,
    0x7f030089,
    0x7f03008a,
    0x7f03008b,
    0x7f03008c,
    0x7f0302c8,
    0x7f0303bc,
    0x7f0303bd,
    0x7f0303be,
    0x7f030465,
    0x7f030467,
    0x7f030468,
    0x7f03046c,
    0x7f0304f2,
    0x7f0304fd,
    0x7f03051e
  };

  public static final int[] ATTRS_7F030042 = new int[] {
    0x7f030042
  };

  public static final int[] ATTRS_7F0304B4_7F03051C = new int[] {
    0x7f0304b4,
    0x7f03051c
  };

  /**
   * Thirteen ids: 0x0101013f and 0x01010140 at indexes 0 and 1, then 0x7f0300b9 to 0x7f0300bf
   * without 0x7f0300bc. After that come 0x7f030185 to 0x7f03018b without 0x7f030187 and
   * 0x7f03018a, which ATTRS_7F030185_7F030567 does include.
   */
  public static final int[] ATTRS_0101013F_7F03018B = new int[] {
    0x0101013f,
    0x01010140,
    0x7f0300b9,
    0x7f0300ba,
    0x7f0300bb,
    0x7f0300bd,
    0x7f0300be,
    0x7f0300bf,
    0x7f030185,
    0x7f030186,
    0x7f030188,
    0x7f030189,
    0x7f03018b
  };

  /**
   * Eleven ids in an unbroken run, so index i holds 0x7f0300c2 + i; for example, index 5 holds
   * 0x7f0300c7.
   */
  public static final int[] ATTRS_7F0300C2_7F0300CC = new int[] {
    0x7f0300c2,
    0x7f0300c3,
    0x7f0300c4,
    0x7f0300c5,
    0x7f0300c6,
    0x7f0300c7,
    0x7f0300c8,
    0x7f0300c9,
    0x7f0300ca,
    0x7f0300cb,
    0x7f0300cc
  };

  /**
   * Thirteen ids. 0x7f03030f to 0x7f030311 sit together at indexes 3 to 5.
   */
  public static final int[] ATTRS_7F0300C1_7F03053B = new int[] {
    0x7f0300c1,
    0x7f03023a,
    0x7f03030a,
    0x7f03030f,
    0x7f030310,
    0x7f030311,
    0x7f030314,
    0x7f0304c5,
    0x7f0304d0,
    0x7f0304ef,
    0x7f0304f0,
    0x7f030535,
    0x7f03053b
  };

  /**
   * Six ids that reappear in the same relative order inside ATTRS_010101EF_7F030584 and its _COPY.
   * There, 0x0101036b and 0x0101036c are inserted after index 2, so 0x7f030204 moves from index 3
   * here to index 5 there.
   */
  public static final int[] ATTRS_010101EF_7F03057B = new int[] {
    0x010101ef,
    0x010101f0,
    0x010101f1,
    0x7f030204,
    0x7f03057a,
    0x7f03057b
  };

  /**
   * Four ids: 0x01010108 and then the run 0x7f0300d1 to 0x7f0300d3.
   */
  public static final int[] ATTRS_01010108_7F0300D3 = new int[] {
    0x01010108,
    0x7f0300d1,
    0x7f0300d2,
    0x7f0300d3
  };

  /**
   * Forty-two ids. Seven entries from index 0 to index 6 come before the 0x7f03 values begin, so
   * 0x7f0300f3 lands at index 24. The unbroken run 0x7f030108 to 0x7f03010e then fills indexes 25
   * to 31.
   */
  public static final int[] ATTRS_01010034_7F0305F2 = new int[] {
    0x01010034,
    0x01010095,
    0x01010098,
    0x010100ab,
    0x0101011f,
    0x0101014f,
    0x010101e5,
    0x7f0300d7,
    0x7f0300d8,
    0x7f0300dc,
    0x7f0300dd,
    0x7f0300e0,
    0x7f0300e1,
    0x7f0300e2,
    0x7f0300e4,
    0x7f0300e5,
    0x7f0300e6,
    0x7f0300e7,
    0x7f0300e8,
    0x7f0300e9,
    0x7f0300ea,
    0x7f0300ef,
    0x7f0300f0,
    0x7f0300f1,
    0x7f0300f3,
    0x7f030108,
    0x7f030109,
    0x7f03010a,
    0x7f03010b,
    0x7f03010c,
    0x7f03010d,
    0x7f03010e,
    0x7f030247,
    0x7f0302e0,
    0x7f0302f2,
    0x7f0302f8,
    0x7f0304c7,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030525,
    0x7f0305e3,
    0x7f0305f2
  };

  /**
   * Seven ids. 0x7f0304ed and 0x7f030534 also appear together in ATTRS_0101000E_7F030534.
   */
  public static final int[] ATTRS_7F0300D6_7F030534 = new int[] {
    0x7f0300d6,
    0x7f0300eb,
    0x7f0300ec,
    0x7f0300ed,
    0x7f0304ed,
    0x7f030532,
    0x7f030534
  };

  /**
   * An unbroken run of four, so index i holds 0x7f0300fc + i.
   */
  public static final int[] ATTRS_7F0300FC_7F0300FF = new int[] {
    0x7f0300fc,
    0x7f0300fd,
    0x7f0300fe,
    0x7f0300ff
  };

  /**
   * Five ids. The name's span covers thirteen values, but only five are held.
   */
  public static final int[] ATTRS_7F030306_7F030312 = new int[] {
    0x7f030306,
    0x7f030309,
    0x7f03030c,
    0x7f03030e,
    0x7f030312
  };

  public static final int[] ATTRS_7F030104_7F030107 = new int[] {
    0x7f030104,
    0x7f030107
  };

  public static final int[] ATTRS_7F030105_7F0304EE = new int[] {
    0x7f030105,
    0x7f0303df,
    0x7f0304ee
  };

  /**
   * Thirty-three ids. 0x7f030261 to 0x7f03026b is an unbroken run of eleven, and 0x7f030618 to
   * 0x7f030621 appears with gaps.
   */
  public static final int[] ATTRS_7F030114_7F030627 = new int[] {
    0x7f030114,
    0x7f030115,
    0x7f030116,
    0x7f030117,
    0x7f030118,
    0x7f030119,
    0x7f03018c,
    0x7f030261,
    0x7f030262,
    0x7f030263,
    0x7f030264,
    0x7f030265,
    0x7f030266,
    0x7f030267,
    0x7f030268,
    0x7f030269,
    0x7f03026a,
    0x7f03026b,
    0x7f030277,
    0x7f0302c2,
    0x7f0303fe,
    0x7f0304d2,
    0x7f0304d4,
    0x7f030564,
    0x7f03056f,
    0x7f030571,
    0x7f030616,
    0x7f030618,
    0x7f030619,
    0x7f030620,
    0x7f030621,
    0x7f030624,
    0x7f030627
  };

  public static final int[] ATTRS_7F030356_7F030357 = new int[] {
    0x7f030356,
    0x7f030357
  };

  /**
   * Five ids. The first, 0x010101a5, also opens ATTRS_010101A5_01010514.
   */
  public static final int[] ATTRS_010101A5_7F030343 = new int[] {
    0x010101a5,
    0x0101031f,
    0x01010647,
    0x7f030043,
    0x7f030343
  };

  /**
   * Four ids. ATTRS_01010107_7F03065A begins with the same two values but holds 0x7f0300b7 at
   * index 5 rather than index 2.
   */
  public static final int[] ATTRS_01010107_7F0300B8 = new int[] {
    0x01010107,
    0x7f0300ac,
    0x7f0300b7,
    0x7f0300b8
  };

  /**
   * One hundred twenty-four ids. The stretch 0x7f03035b to 0x7f030392 is unbroken except for
   * 0x7f030389, which is held in ATTRS_010100B3_7F030395 instead. 0x0101031f sits at index 13.
   */
  public static final int[] ATTRS_010100C4_7F030664 = new int[] {
    0x010100c4,
    0x010100d0,
    0x010100dc,
    0x010100f4,
    0x010100f5,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x0101011f,
    0x01010120,
    0x0101013f,
    0x01010140,
    0x0101031f,
    0x01010320,
    0x01010321,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103b5,
    0x010103b6,
    0x010103fa,
    0x01010440,
    0x7f030047,
    0x7f03004a,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f0300cf,
    0x7f030168,
    0x7f030169,
    0x7f03021c,
    0x7f0302a1,
    0x7f0302a2,
    0x7f0302a3,
    0x7f0302a4,
    0x7f0302a5,
    0x7f0302a6,
    0x7f0302a7,
    0x7f0302a8,
    0x7f0302a9,
    0x7f0302aa,
    0x7f0302ab,
    0x7f0302ac,
    0x7f0302ad,
    0x7f0302af,
    0x7f0302b0,
    0x7f0302b1,
    0x7f0302b2,
    0x7f0302b3,
    0x7f0302d5,
    0x7f03035b,
    0x7f03035c,
    0x7f03035d,
    0x7f03035e,
    0x7f03035f,
    0x7f030360,
    0x7f030361,
    0x7f030362,
    0x7f030363,
    0x7f030364,
    0x7f030365,
    0x7f030366,
    0x7f030367,
    0x7f030368,
    0x7f030369,
    0x7f03036a,
    0x7f03036b,
    0x7f03036c,
    0x7f03036d,
    0x7f03036e,
    0x7f03036f,
    0x7f030370,
    0x7f030371,
    0x7f030372,
    0x7f030373,
    0x7f030374,
    0x7f030375,
    0x7f030376,
    0x7f030377,
    0x7f030378,
    0x7f030379,
    0x7f03037a,
    0x7f03037b,
    0x7f03037c,
    0x7f03037d,
    0x7f03037e,
    0x7f03037f,
    0x7f030380,
    0x7f030381,
    0x7f030382,
    0x7f030383,
    0x7f030384,
    0x7f030385,
    0x7f030386,
    0x7f030387,
    0x7f030388,
    0x7f03038a,
    0x7f03038b,
    0x7f03038c,
    0x7f03038d,
    0x7f03038e,
    0x7f03038f,
    0x7f030390,
    0x7f030391,
    0x7f030392,
    0x7f030396,
    0x7f03039e,
    0x7f03043c,
    0x7f030443,
    0x7f030476,
    0x7f030490,
    0x7f030496,
    0x7f0304af,
    0x7f0304b0,
    0x7f0304b1,
    0x7f03064b,
    0x7f03064d,
    0x7f03064f,
    0x7f030664
  };

  /**
   * One hundred fifteen ids with the same first value as ATTRS_010100C4_7F030664. It differs in
   * content: it includes 0x7f030350 and 0x7f030397, which that array lacks, and it stops at
   * 0x7f03039e without the higher ids that array holds.
   */
  public static final int[] ATTRS_010100C4_7F03039E = new int[] {
    0x010100c4,
    0x010100d5,
    0x010100d6,
    0x010100d7,
    0x010100d8,
    0x010100d9,
    0x010100dc,
    0x010100f4,
    0x010100f5,
    0x010100f6,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x0101011f,
    0x01010120,
    0x0101013f,
    0x01010140,
    0x010103b3,
    0x010103b4,
    0x010103b5,
    0x010103b6,
    0x01010440,
    0x0101053b,
    0x0101053c,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f0300cf,
    0x7f0300f7,
    0x7f0300f8,
    0x7f0300f9,
    0x7f0300fa,
    0x7f0300fb,
    0x7f030165,
    0x7f030168,
    0x7f030169,
    0x7f0302a1,
    0x7f0302a2,
    0x7f0302a3,
    0x7f0302a4,
    0x7f0302a5,
    0x7f0302a6,
    0x7f0302a7,
    0x7f0302a8,
    0x7f0302a9,
    0x7f0302aa,
    0x7f0302ab,
    0x7f0302ac,
    0x7f0302ad,
    0x7f0302af,
    0x7f0302b0,
    0x7f0302b1,
    0x7f0302b2,
    0x7f0302b3,
    0x7f0302d5,
    0x7f030350,
    0x7f03035b,
    0x7f03035c,
    0x7f03035d,
    0x7f03035e,
    0x7f03035f,
    0x7f030360,
    0x7f030361,
    0x7f030362,
    0x7f030363,
    0x7f030364,
    0x7f030365,
    0x7f030366,
    0x7f030367,
    0x7f030368,
    0x7f030369,
    0x7f03036a,
    0x7f03036b,
    0x7f03036c,
    0x7f03036d,
    0x7f03036e,
    0x7f03036f,
    0x7f030370,
    0x7f030371,
    0x7f030372,
    0x7f030373,
    0x7f030374,
    0x7f030375,
    0x7f030376,
    0x7f030377,
    0x7f030378,
    0x7f030379,
    0x7f03037a,
    0x7f03037b,
    0x7f03037c,
    0x7f03037d,
    0x7f03037e,
    0x7f03037f,
    0x7f030380,
    0x7f030381,
    0x7f030382,
    0x7f030383,
    0x7f030384,
    0x7f030385,
    0x7f030386,
    0x7f030387,
    0x7f030388,
    0x7f03038a,
    0x7f03038b,
    0x7f03038c,
    0x7f03038d,
    0x7f03038e,
    0x7f03038f,
    0x7f030390,
    0x7f030391,
    0x7f030392,
    0x7f030396,
    0x7f030397,
    0x7f03039e
  };

  /**
   * An unbroken run of four, so index i holds 0x7f0304bb + i.
   */
  public static final int[] ATTRS_7F0304BB_7F0304BE = new int[] {
    0x7f0304bb,
    0x7f0304bc,
    0x7f0304bd,
    0x7f0304be
  };

  public static final int[] ATTRS_7F03017C_7F030495 = new int[] {
    0x7f03017c,
    0x7f030495
  };

  /**
   * One hundred eight ids sharing both ends with ATTRS_010100C4_7F030664. It is not a subset of
   * it, because it includes 0x7f030444, which that array lacks. It also omits entries such as
   * 0x7f030169 and 0x7f03035e to 0x7f030360.
   */
  public static final int[] ATTRS_010100C4_7F030664_SHORT = new int[] {
    0x010100c4,
    0x010100d0,
    0x010100dc,
    0x010100f4,
    0x010100f5,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x0101011f,
    0x01010120,
    0x0101013f,
    0x01010140,
    0x0101031f,
    0x01010320,
    0x01010321,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103b5,
    0x010103b6,
    0x010103fa,
    0x01010440,
    0x7f030047,
    0x7f03004a,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f0300cf,
    0x7f030168,
    0x7f03021c,
    0x7f0302a1,
    0x7f0302a2,
    0x7f0302a3,
    0x7f0302a4,
    0x7f0302a5,
    0x7f0302a6,
    0x7f0302a7,
    0x7f0302a8,
    0x7f0302a9,
    0x7f0302aa,
    0x7f0302ab,
    0x7f0302ac,
    0x7f0302ad,
    0x7f0302af,
    0x7f0302b0,
    0x7f0302b1,
    0x7f0302b2,
    0x7f0302b3,
    0x7f0302d5,
    0x7f03035b,
    0x7f03035c,
    0x7f03035d,
    0x7f030361,
    0x7f030365,
    0x7f030366,
    0x7f030367,
    0x7f03036a,
    0x7f03036b,
    0x7f03036c,
    0x7f03036d,
    0x7f03036e,
    0x7f03036f,
    0x7f030370,
    0x7f030371,
    0x7f030372,
    0x7f030373,
    0x7f030374,
    0x7f030375,
    0x7f030378,
    0x7f03037d,
    0x7f03037e,
    0x7f030381,
    0x7f030382,
    0x7f030383,
    0x7f030384,
    0x7f030385,
    0x7f030386,
    0x7f030387,
    0x7f030388,
    0x7f03038a,
    0x7f03038b,
    0x7f03038c,
    0x7f03038d,
    0x7f03038e,
    0x7f03038f,
    0x7f030390,
    0x7f030391,
    0x7f030392,
    0x7f030396,
    0x7f03039e,
    0x7f03043c,
    0x7f030443,
    0x7f030444,
    0x7f030476,
    0x7f030490,
    0x7f030496,
    0x7f0304af,
    0x7f0304b0,
    0x7f0304b1,
    0x7f03064b,
    0x7f03064d,
    0x7f03064f,
    0x7f030664
  };

  /**
   * One hundred twenty-three ids. Its first thirteen match ATTRS_010100C4_7F030664, but 0x010101b5
   * and 0x010101b6 then occupy indexes 13 and 14, which pushes 0x0101031f from index 13 to index
   * 15. Within the long 0x7f03035b run, 0x7f03036d and 0x7f030384 are absent.
   */
  public static final int[] ATTRS_010100C4_7F03064F = new int[] {
    0x010100c4,
    0x010100d0,
    0x010100dc,
    0x010100f4,
    0x010100f5,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x0101011f,
    0x01010120,
    0x0101013f,
    0x01010140,
    0x010101b5,
    0x010101b6,
    0x0101031f,
    0x01010320,
    0x01010321,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103b5,
    0x010103b6,
    0x010103fa,
    0x01010440,
    0x7f030047,
    0x7f03004a,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f0300cf,
    0x7f030164,
    0x7f030168,
    0x7f030169,
    0x7f0301fb,
    0x7f03021c,
    0x7f0302a1,
    0x7f0302a2,
    0x7f0302a3,
    0x7f0302a4,
    0x7f0302a5,
    0x7f0302a6,
    0x7f0302a7,
    0x7f0302a8,
    0x7f0302a9,
    0x7f0302aa,
    0x7f0302ab,
    0x7f0302ac,
    0x7f0302ad,
    0x7f0302af,
    0x7f0302b0,
    0x7f0302b1,
    0x7f0302b2,
    0x7f0302b3,
    0x7f0302d5,
    0x7f03035b,
    0x7f03035c,
    0x7f03035d,
    0x7f03035e,
    0x7f03035f,
    0x7f030360,
    0x7f030361,
    0x7f030362,
    0x7f030363,
    0x7f030364,
    0x7f030365,
    0x7f030366,
    0x7f030367,
    0x7f030368,
    0x7f030369,
    0x7f03036a,
    0x7f03036b,
    0x7f03036c,
    0x7f03036e,
    0x7f03036f,
    0x7f030370,
    0x7f030371,
    0x7f030372,
    0x7f030373,
    0x7f030374,
    0x7f030375,
    0x7f030376,
    0x7f030377,
    0x7f030378,
    0x7f030379,
    0x7f03037a,
    0x7f03037b,
    0x7f03037c,
    0x7f03037d,
    0x7f03037e,
    0x7f03037f,
    0x7f030380,
    0x7f030381,
    0x7f030382,
    0x7f030383,
    0x7f030385,
    0x7f030386,
    0x7f030387,
    0x7f030388,
    0x7f03038a,
    0x7f03038b,
    0x7f03038c,
    0x7f03038d,
    0x7f03038e,
    0x7f03038f,
    0x7f030390,
    0x7f030391,
    0x7f030392,
    0x7f030396,
    0x7f03039e,
    0x7f03043c,
    0x7f030443,
    0x7f030476,
    0x7f030490,
    0x7f030496,
    0x7f0304b1,
    0x7f030558,
    0x7f03064d,
    0x7f03064f
  };

  /**
   * Holds only these two ids.
   */
  public static final int[] ATTRS_7F030342_7F030562 = new int[] {
    0x7f030342,
    0x7f030562
  };

  /**
   * Seven ids. 0x7f030389, which is missing from the long run in ATTRS_010100C4_7F030664, sits
   * here at index 4.
   */
  public static final int[] ATTRS_010100B3_7F030395 = new int[] {
    0x010100b3,
    0x7f030353,
    0x7f030354,
    0x7f030355,
    0x7f030389,
    0x7f030394,
    0x7f030395
  };

  /**
   * Nineteen ids in an unbroken run, so index i holds 0x7f0301d9 + i, and the last index, 18,
   * holds 0x7f0301eb.
   */
  public static final int[] ATTRS_7F0301D9_7F0301EB = new int[] {
    0x7f0301d9,
    0x7f0301da,
    0x7f0301db,
    0x7f0301dc,
    0x7f0301dd,
    0x7f0301de,
    0x7f0301df,
    0x7f0301e0,
    0x7f0301e1,
    0x7f0301e2,
    0x7f0301e3,
    0x7f0301e4,
    0x7f0301e5,
    0x7f0301e6,
    0x7f0301e7,
    0x7f0301e8,
    0x7f0301e9,
    0x7f0301ea,
    0x7f0301eb
  };

  /**
   * Forty ids. 0x7f030197 is at index 0, then the unbroken run 0x7f0301a3 to 0x7f0301c9 fills
   * indexes 1 to 39. For i of 1 or more, index i holds 0x7f0301a2 + i; for example, index 39 holds
   * 0x7f0301a2 + 0x27 = 0x7f0301c9.
   */
  public static final int[] ATTRS_7F030197_7F0301C9 = new int[] {
    0x7f030197,
    0x7f0301a3,
    0x7f0301a4,
    0x7f0301a5,
    0x7f0301a6,
    0x7f0301a7,
    0x7f0301a8,
    0x7f0301a9,
    0x7f0301aa,
    0x7f0301ab,
    0x7f0301ac,
    0x7f0301ad,
    0x7f0301ae,
    0x7f0301af,
    0x7f0301b0,
    0x7f0301b1,
    0x7f0301b2,
    0x7f0301b3,
    0x7f0301b4,
    0x7f0301b5,
    0x7f0301b6,
    0x7f0301b7,
    0x7f0301b8,
    0x7f0301b9,
    0x7f0301ba,
    0x7f0301bb,
    0x7f0301bc,
    0x7f0301bd,
    0x7f0301be,
    0x7f0301bf,
    0x7f0301c0,
    0x7f0301c1,
    0x7f0301c2,
    0x7f0301c3,
    0x7f0301c4,
    0x7f0301c5,
    0x7f0301c6,
    0x7f0301c7,
    0x7f0301c8,
    0x7f0301c9
  };

  /**
   * Eleven ids. 0x7f0301cf to 0x7f0301d8 runs here without 0x7f0301d5, which sits in
   * ATTRS_7F03005F_7F030625.
   */
  public static final int[] ATTRS_7F030053_7F030407 = new int[] {
    0x7f030053,
    0x7f0301cf,
    0x7f0301d0,
    0x7f0301d1,
    0x7f0301d2,
    0x7f0301d3,
    0x7f0301d4,
    0x7f0301d6,
    0x7f0301d7,
    0x7f0301d8,
    0x7f030407
  };

  /**
   * Twelve ids. The first six form the unbroken run 0x010101f2 to 0x010101f7 at indexes 0 to 5.
   */
  public static final int[] ATTRS_010101F2_7F03049B = new int[] {
    0x010101f2,
    0x010101f3,
    0x010101f4,
    0x010101f5,
    0x010101f6,
    0x010101f7,
    0x7f0301fd,
    0x7f0301fe,
    0x7f0301ff,
    0x7f030203,
    0x7f03044f,
    0x7f03049b
  };

  /**
   * Three ids, each of which also appears in ATTRS_0101011F_7F03051E.
   */
  public static final int[] ATTRS_7F030068_7F03046C = new int[] {
    0x7f030068,
    0x7f030465,
    0x7f03046c
  };

  /**
   * Nine ids: 0x7f030210 to 0x7f030215 unbroken, followed by 0x7f030218. ATTRS_7F030210_7F030217
   * shares the first value but skips 0x7f030213 and adds 0x7f030216 and 0x7f030217.
   */
  public static final int[] ATTRS_7F030210_7F0304EC = new int[] {
    0x7f030210,
    0x7f030211,
    0x7f030212,
    0x7f030213,
    0x7f030214,
    0x7f030215,
    0x7f030218,
    0x7f0304ae,
    0x7f0304ec
  };

  /**
   * Eight ids. 0x7f030050 and 0x7f030051 sit together at indexes 0 and 1.
   */
  public static final int[] ATTRS_7F030050_7F0305F8 = new int[] {
    0x7f030050,
    0x7f030051,
    0x7f03007c,
    0x7f03011f,
    0x7f030221,
    0x7f0302c7,
    0x7f03053d,
    0x7f0305f8
  };

  /**
   * Single id 0x7f030233, which also appears in many larger arrays, for example at index 12 of
   * ATTRS_7F03005F_7F030625.
   */
  public static final int[] ATTRS_7F030233 = new int[] {
    0x7f030233
  };

  public static final int[] ATTRS_7F03065B = new int[] {
    0x7f03065b
  };

  /**
   * Six ids. 0x7f0302f1 also appears in ATTRS_7F03005F_7F030625 and ATTRS_010100D4_7F030626.
   */
  public static final int[] ATTRS_7F03004B_7F030616 = new int[] {
    0x7f03004b,
    0x7f030255,
    0x7f0302f1,
    0x7f030318,
    0x7f03054f,
    0x7f030616
  };

  /**
   * Seven ids. 0x7f0302e0 and 0x7f030525 also appear together in ATTRS_01010034_7F0305F2.
   */
  public static final int[] ATTRS_7F030113_7F03052A = new int[] {
    0x7f030113,
    0x7f030233,
    0x7f03026d,
    0x7f03026e,
    0x7f0302e0,
    0x7f030525,
    0x7f03052a
  };

  /**
   * Two consecutive ids. The first also forms ATTRS_7F030080 on its own.
   */
  public static final int[] ATTRS_7F030080_7F030081 = new int[] {
    0x7f030080,
    0x7f030081
  };

  /**
   * Seven ids. 0x7f030281 to 0x7f030284 is unbroken at indexes 2 to 5.
   */
  public static final int[] ATTRS_01010119_7F03054C = new int[] {
    0x01010119,
    0x7f03027c,
    0x7f030281,
    0x7f030282,
    0x7f030283,
    0x7f030284,
    0x7f03054c
  };

  /**
   * Seventeen ids: 0x0101000e at index 0 and sixteen values from the 0x7f03 range.
   */
  public static final int[] ATTRS_0101000E_7F030657 = new int[] {
    0x0101000e,
    0x7f030068,
    0x7f030069,
    0x7f030093,
    0x7f030233,
    0x7f030247,
    0x7f030280,
    0x7f030285,
    0x7f0302e0,
    0x7f0302f0,
    0x7f0303fd,
    0x7f0304aa,
    0x7f0304c7,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030525,
    0x7f030657
  };

  /**
   * Single id that is also index 0 of ATTRS_7F030080_7F030081.
   */
  public static final int[] ATTRS_7F030080 = new int[] {
    0x7f030080
  };

  /**
   * Five ids. The last four, 0x7f0303ba and 0x7f0303bc to 0x7f0303be, also open
   * ATTRS_7F0303BA_7F03046C.
   */
  public static final int[] ATTRS_7F030068_7F0303BE = new int[] {
    0x7f030068,
    0x7f0303ba,
    0x7f0303bc,
    0x7f0303bd,
    0x7f0303be
  };

  public static final int[] ATTRS_7F0302EB_7F0303A4 = new int[] {
    0x7f0302eb,
    0x7f0303a4
  };

  /**
   * Eight ids in an unbroken run, so index i holds 0x7f0302b7 + i.
   */
  public static final int[] ATTRS_7F0302B7_7F0302BE = new int[] {
    0x7f0302b7,
    0x7f0302b8,
    0x7f0302b9,
    0x7f0302ba,
    0x7f0302bb,
    0x7f0302bc,
    0x7f0302bd,
    0x7f0302be
  };

  /**
   * Ten ids. 0x7f0302bf to 0x7f0302c1 sit together at indexes 6 to 8.
   */
  public static final int[] ATTRS_01010532_7F030654 = new int[] {
    0x01010532,
    0x01010533,
    0x0101053f,
    0x0101056f,
    0x01010570,
    0x7f0302b4,
    0x7f0302bf,
    0x7f0302c0,
    0x7f0302c1,
    0x7f030654
  };

  /**
   * Three ids.
   */
  public static final int[] ATTRS_01010109_7F0302C4 = new int[] {
    0x01010109,
    0x01010200,
    0x7f0302c4
  };

  /**
   * Three ids. The _SHORT variant below drops 0x010100d0, so 0x010100d1 moves from index 2 here to
   * index 1 there.
   */
  public static final int[] ATTRS_01010003_010100D1 = new int[] {
    0x01010003,
    0x010100d0,
    0x010100d1
  };

  /**
   * Two ids: the array above without its middle entry.
   */
  public static final int[] ATTRS_01010003_010100D1_SHORT = new int[] {
    0x01010003,
    0x010100d1
  };

  /**
   * Twelve ids. 0x010101a1 to 0x010101a4 fill indexes 2 to 5, and 0x01010510 to 0x01010513 fill
   * indexes 8 to 11.
   */
  public static final int[] ATTRS_0101019D_01010513 = new int[] {
    0x0101019d,
    0x0101019e,
    0x010101a1,
    0x010101a2,
    0x010101a3,
    0x010101a4,
    0x01010201,
    0x0101020b,
    0x01010510,
    0x01010511,
    0x01010512,
    0x01010513
  };

  /**
   * Holds only these two ids.
   */
  public static final int[] ATTRS_010101A5_01010514 = new int[] {
    0x010101a5,
    0x01010514
  };

  /**
   * Eleven ids in an unbroken run, so index i holds 0x7f0302ca + i.
   */
  public static final int[] ATTRS_7F0302CA_7F0302D4 = new int[] {
    0x7f0302ca,
    0x7f0302cb,
    0x7f0302cc,
    0x7f0302cd,
    0x7f0302ce,
    0x7f0302cf,
    0x7f0302d0,
    0x7f0302d1,
    0x7f0302d2,
    0x7f0302d3,
    0x7f0302d4
  };

  /**
   * Seven ids. 0x7f030160 and 0x7f030161 sit together, as do 0x7f0304cc and 0x7f0304cd.
   */
  public static final int[] ATTRS_7F03003E_7F030658 = new int[] {
    0x7f03003e,
    0x7f030160,
    0x7f030161,
    0x7f030460,
    0x7f0304cc,
    0x7f0304cd,
    0x7f030658
  };

  /**
   * Fourteen ids. The first seven form the unbroken run 0x010100f4 to 0x010100fa.
   */
  public static final int[] ATTRS_010100F4_7F03039A = new int[] {
    0x010100f4,
    0x010100f5,
    0x010100f6,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x7f030358,
    0x7f030359,
    0x7f03035a,
    0x7f030393,
    0x7f030398,
    0x7f030399,
    0x7f03039a
  };

  /**
   * Fourteen ids. 0x7f030301 to 0x7f030304 is unbroken at indexes 5 to 8.
   */
  public static final int[] ATTRS_7F030045_7F030666 = new int[] {
    0x7f030045,
    0x7f03008d,
    0x7f0300a6,
    0x7f03018d,
    0x7f0301ca,
    0x7f030301,
    0x7f030302,
    0x7f030303,
    0x7f030304,
    0x7f030463,
    0x7f0304c9,
    0x7f0304ca,
    0x7f0304ce,
    0x7f030666
  };

  /**
   * Nine ids. The first four match the tail of ATTRS_7F030068_7F0303BE.
   */
  public static final int[] ATTRS_7F0303BA_7F03046C = new int[] {
    0x7f0303ba,
    0x7f0303bc,
    0x7f0303bd,
    0x7f0303be,
    0x7f030465,
    0x7f030467,
    0x7f030468,
    0x7f03046a,
    0x7f03046c
  };

  /**
   * Nineteen ids. It keeps 0x01010320 and 0x01010321, which ATTRS_0101031F_7F03066E and
   * ATTRS_0101031F_7F03066C both drop.
   */
  public static final int[] ATTRS_0101031F_7F03064F = new int[] {
    0x0101031f,
    0x01010320,
    0x01010321,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103fa,
    0x01010440,
    0x7f0301ce,
    0x7f0302c6,
    0x7f03043c,
    0x7f030444,
    0x7f03064b,
    0x7f03064d,
    0x7f03064f
  };

  /**
   * Twenty-one ids. The first sixteen are the same as in ATTRS_0101031F_7F03066C; after them this
   * array holds 0x7f030669 to 0x7f03066c plus 0x7f03066e. As a result, 0x7f030669 is at index 16
   * here but at index 17 there.
   */
  public static final int[] ATTRS_0101031F_7F03066E = new int[] {
    0x0101031f,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103fa,
    0x01010440,
    0x7f0301ce,
    0x7f0302c6,
    0x7f03043c,
    0x7f030444,
    0x7f03064d,
    0x7f03064f,
    0x7f030669,
    0x7f03066a,
    0x7f03066b,
    0x7f03066c,
    0x7f03066e
  };

  /**
   * Empty, a separate instance from the other empty arrays.
   */
  public static final int[] ZERO_ATTRS = new int[] {
  };

  /**
   * Empty, a separate instance from the other empty arrays.
   */
  public static final int[] BLANK_ATTRS = new int[] {
  };

  /**
   * Empty, a separate instance from the other empty arrays.
   */
  public static final int[] VOID_ATTRS = new int[] {
  };

  /**
   * Twelve ids. 0x7f030478 to 0x7f03047b is unbroken at indexes 6 to 9.
   */
  public static final int[] ATTRS_7F0301CE_7F03064D = new int[] {
    0x7f0301ce,
    0x7f03021c,
    0x7f0302c6,
    0x7f030340,
    0x7f030444,
    0x7f030476,
    0x7f030478,
    0x7f030479,
    0x7f03047a,
    0x7f03047b,
    0x7f030536,
    0x7f03064d
  };

  /**
   * Twenty-one ids. Its tail is 0x7f030668 to 0x7f03066c, where ATTRS_0101031F_7F03066E has
   * 0x7f030669 to 0x7f03066c plus 0x7f03066e.
   */
  public static final int[] ATTRS_0101031F_7F03066C = new int[] {
    0x0101031f,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103fa,
    0x01010440,
    0x7f0301ce,
    0x7f0302c6,
    0x7f03043c,
    0x7f030444,
    0x7f03064d,
    0x7f03064f,
    0x7f030668,
    0x7f030669,
    0x7f03066a,
    0x7f03066b,
    0x7f03066c
  };

  /**
   * Thirteen ids. 0x7f030651 to 0x7f030653 and 0x7f030661 to 0x7f030663 are two unbroken runs of
   * three.
   */
  public static final int[] ATTRS_7F0302C6_7F030663 = new int[] {
    0x7f0302c6,
    0x7f030444,
    0x7f030445,
    0x7f030446,
    0x7f030456,
    0x7f030458,
    0x7f030459,
    0x7f030651,
    0x7f030652,
    0x7f030653,
    0x7f030661,
    0x7f030662,
    0x7f030663
  };

  /**
   * Seventy-six ids. Its long 0x7f03035b run lacks 0x7f03037d as well as 0x7f030389.
   */
  public static final int[] ATTRS_010100C4_7F03040D = new int[] {
    0x010100c4,
    0x010100f4,
    0x010100f5,
    0x010100f7,
    0x010100f8,
    0x010100f9,
    0x010100fa,
    0x010103b5,
    0x010103b6,
    0x7f03007d,
    0x7f03007e,
    0x7f03007f,
    0x7f0300cf,
    0x7f030168,
    0x7f030169,
    0x7f0302d5,
    0x7f03035b,
    0x7f03035c,
    0x7f03035d,
    0x7f03035e,
    0x7f03035f,
    0x7f030360,
    0x7f030361,
    0x7f030362,
    0x7f030363,
    0x7f030364,
    0x7f030365,
    0x7f030366,
    0x7f030367,
    0x7f030368,
    0x7f030369,
    0x7f03036a,
    0x7f03036b,
    0x7f03036c,
    0x7f03036d,
    0x7f03036e,
    0x7f03036f,
    0x7f030370,
    0x7f030371,
    0x7f030372,
    0x7f030373,
    0x7f030374,
    0x7f030375,
    0x7f030376,
    0x7f030377,
    0x7f030378,
    0x7f030379,
    0x7f03037a,
    0x7f03037b,
    0x7f03037c,
    0x7f03037e,
    0x7f03037f,
    0x7f030380,
    0x7f030381,
    0x7f030382,
    0x7f030383,
    0x7f030384,
    0x7f030385,
    0x7f030386,
    0x7f030387,
    0x7f030388,
    0x7f03038a,
    0x7f03038b,
    0x7f03038c,
    0x7f03038d,
    0x7f03038e,
    0x7f03038f,
    0x7f030390,
    0x7f030391,
    0x7f030392,
    0x7f030396,
    0x7f03039e,
    0x7f0303fc,
    0x7f030401,
    0x7f030409,
    0x7f03040d
  };

  /**
   * Nine ids. 0x01010126 to 0x01010128 fill indexes 2 to 4.
   */
  public static final int[] ATTRS_010100AF_7F030523 = new int[] {
    0x010100af,
    0x010100c4,
    0x01010126,
    0x01010127,
    0x01010128,
    0x7f030206,
    0x7f03020b,
    0x7f030403,
    0x7f030523
  };

  /**
   * Four ids. 0x010100b3 at index 0 is shared with several other arrays.
   */
  public static final int[] ATTRS_010100B3_01010181 = new int[] {
    0x010100b3,
    0x010100f4,
    0x010100f5,
    0x01010181
  };

  public static final int[] ATTRS_7F030305_7F030647 = new int[] {
    0x7f030305,
    0x7f03030d,
    0x7f030644,
    0x7f030646,
    0x7f030647
  };

  /**
   * Holds only these two consecutive ids.
   */
  public static final int[] ATTRS_010102AC_010102AD = new int[] {
    0x010102ac,
    0x010102ad
  };

  /**
   * Five ids. ATTRS_010100B2_7F030249 holds the first four in the same order, and 0x7f03065b alone
   * makes up ATTRS_7F03065B.
   */
  public static final int[] ATTRS_010100B2_7F03065B = new int[] {
    0x010100b2,
    0x010101f8,
    0x7f030248,
    0x7f030249,
    0x7f03065b
  };

  /**
   * Three ids.
   */
  public static final int[] ATTRS_7F0300F4_7F0302FF = new int[] {
    0x7f0300f4,
    0x7f0302fe,
    0x7f0302ff
  };

  public static final int[] ATTRS_7F03016B_7F030312 = new int[] {
    0x7f03016b,
    0x7f03016c,
    0x7f03017b,
    0x7f03030b,
    0x7f030312
  };

  /**
   * Five ids: the run 0x7f030061 to 0x7f030064 and then 0x7f030068.
   */
  public static final int[] ATTRS_7F030061_7F030068 = new int[] {
    0x7f030061,
    0x7f030062,
    0x7f030063,
    0x7f030064,
    0x7f030068
  };

  /**
   * Six ids in an unbroken run, so index i holds 0x7f0303c0 + i.
   */
  public static final int[] ATTRS_7F0303C0_7F0303C5 = new int[] {
    0x7f0303c0,
    0x7f0303c1,
    0x7f0303c2,
    0x7f0303c3,
    0x7f0303c4,
    0x7f0303c5
  };

  public static final int[] ATTRS_01010220_7F030530 = new int[] {
    0x01010220,
    0x0101048c,
    0x7f030229,
    0x7f03052d,
    0x7f03052e,
    0x7f03052f,
    0x7f030530
  };

  /**
   * Twenty-four ids. 0x010101b7 to 0x010101ba fill indexes 2 to 5, and the same four open
   * ATTRS_010101B7_7F03033D.
   */
  public static final int[] ATTRS_010100D4_7F030626 = new int[] {
    0x010100d4,
    0x01010106,
    0x010101b7,
    0x010101b8,
    0x010101b9,
    0x010101ba,
    0x010101e5,
    0x7f030068,
    0x7f030069,
    0x7f030196,
    0x7f030233,
    0x7f0302f1,
    0x7f0302f3,
    0x7f0302f5,
    0x7f0302f6,
    0x7f0302f9,
    0x7f0302fa,
    0x7f03045d,
    0x7f0304c7,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030566,
    0x7f030567,
    0x7f030626
  };

  /**
   * Six ids. ATTRS_0101000E_7F030534 shares five of them but holds 0x7f0300d5 where this one holds
   * 0x7f0300b4, and it adds 0x7f0304ed and 0x7f030534.
   */
  public static final int[] ATTRS_0101000E_7F0304FD = new int[] {
    0x0101000e,
    0x01010113,
    0x7f0300b4,
    0x7f030317,
    0x7f0304f2,
    0x7f0304fd
  };

  public static final int[] ATTRS_0101000E_7F030534 = new int[] {
    0x0101000e,
    0x01010113,
    0x7f0300d5,
    0x7f030317,
    0x7f0304ed,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030534
  };

  /**
   * Eleven ids. 0x7f0301ee to 0x7f0301f1 and 0x7f03067e to 0x7f030680 are unbroken runs.
   */
  public static final int[] ATTRS_0101020D_7F030680 = new int[] {
    0x0101020d,
    0x7f030068,
    0x7f0301ee,
    0x7f0301ef,
    0x7f0301f0,
    0x7f0301f1,
    0x7f030452,
    0x7f0304b7,
    0x7f03067e,
    0x7f03067f,
    0x7f030680
  };

  public static final int[] ATTRS_010101B7_7F03033D = new int[] {
    0x010101b7,
    0x010101b8,
    0x010101b9,
    0x010101ba,
    0x7f030321,
    0x7f03032f,
    0x7f030330,
    0x7f030337,
    0x7f030338,
    0x7f03033d
  };

  /**
   * Thirteen ids. 0x7f0300bc, which ATTRS_0101013F_7F03018B skips, sits here at index 1.
   */
  public static final int[] ATTRS_010101E5_7F030567 = new int[] {
    0x010101e5,
    0x7f0300bc,
    0x7f0300d7,
    0x7f0300d9,
    0x7f0300da,
    0x7f0300db,
    0x7f0300dc,
    0x7f0304c7,
    0x7f0304f2,
    0x7f0304fd,
    0x7f03055c,
    0x7f030566,
    0x7f030567
  };

  /**
   * Eleven ids beginning with the same two values as ATTRS_01010107_7F0300B8. The last value,
   * 0x7f03065a, also forms ATTRS_7F03065A alone.
   */
  public static final int[] ATTRS_01010107_7F03065A = new int[] {
    0x01010107,
    0x7f0300ac,
    0x7f0300ae,
    0x7f0300b0,
    0x7f0300b1,
    0x7f0300b7,
    0x7f0300cd,
    0x7f0300de,
    0x7f03024a,
    0x7f030251,
    0x7f03065a
  };

  /**
   * Holds 0x7f03055d and 0x7f03055e, the pair skipped by ATTRS_7F03055A_7F030560.
   */
  public static final int[] ATTRS_7F03055D_7F03055E = new int[] {
    0x7f03055d,
    0x7f03055e
  };

  public static final int[] ATTRS_7F030207_7F03034E = new int[] {
    0x7f030207,
    0x7f030209,
    0x7f03020a,
    0x7f03020c,
    0x7f03034e
  };

  public static final int[] ATTRS_7F0300B7_7F03065A = new int[] {
    0x7f0300b7,
    0x7f03065a
  };

  public static final int[] ATTRS_7F0304F2_7F0304FD = new int[] {
    0x7f0304f2,
    0x7f0304fd
  };

  public static final int[] ATTRS_7F0301EC_7F030565 = new int[] {
    0x7f0301ec,
    0x7f030565
  };

  /**
   * Seven ids: the run 0x7f0305fc to 0x7f0305ff, then the run 0x7f030639 to 0x7f03063b.
   */
  public static final int[] ATTRS_7F0305FC_7F03063B = new int[] {
    0x7f0305fc,
    0x7f0305fd,
    0x7f0305fe,
    0x7f0305ff,
    0x7f030639,
    0x7f03063a,
    0x7f03063b
  };

  public static final int[] ATTRS_010104B6_7F0303A3 = new int[] {
    0x010104b6,
    0x01010570,
    0x0101057f,
    0x7f0302c0,
    0x7f0303a3
  };

  /**
   * Three ids. The last two also end ATTRS_010104B6_7F0303A3.
   */
  public static final int[] ATTRS_01010034_7F0303A3 = new int[] {
    0x01010034,
    0x0101057f,
    0x7f0303a3
  };

  public static final int[] ATTRS_7F030068_7F030341 = new int[] {
    0x7f030068,
    0x7f030106,
    0x7f030341
  };

  public static final int[] ATTRS_7F0303B7_7F030617 = new int[] {
    0x7f0303b7,
    0x7f0303b9,
    0x7f03044b,
    0x7f030570,
    0x7f030617
  };

  public static final int[] ATTRS_0101000E_010101E0 = new int[] {
    0x0101000e,
    0x010100d0,
    0x01010194,
    0x010101de,
    0x010101df,
    0x010101e0
  };

  /**
   * Twenty-three ids. 0x7f03001d at index 13 is the value missing from the 0x7f030010 run in
   * ATTRS_01010057_7F03067D.
   */
  public static final int[] ATTRS_01010002_7F03062E = new int[] {
    0x01010002,
    0x0101000e,
    0x010100d0,
    0x01010106,
    0x01010194,
    0x010101de,
    0x010101df,
    0x010101e1,
    0x010101e2,
    0x010101e3,
    0x010101e4,
    0x010101e5,
    0x0101026f,
    0x7f03001d,
    0x7f030031,
    0x7f030033,
    0x7f030044,
    0x7f03017d,
    0x7f0302f9,
    0x7f0302fa,
    0x7f030454,
    0x7f030521,
    0x7f03062e
  };

  /**
   * Nine ids. The run 0x0101012c to 0x01010131 fills indexes 1 to 6.
   */
  public static final int[] ATTRS_010100AE_7F030568 = new int[] {
    0x010100ae,
    0x0101012c,
    0x0101012d,
    0x0101012e,
    0x0101012f,
    0x01010130,
    0x01010131,
    0x7f0304a9,
    0x7f030568
  };

  /**
   * Six ids in an unbroken run, so index i holds 0x7f03040e + i.
   */
  public static final int[] ATTRS_7F03040E_7F030413 = new int[] {
    0x7f03040e,
    0x7f03040f,
    0x7f030410,
    0x7f030411,
    0x7f030412,
    0x7f030413
  };

  public static final int[] ATTRS_7F030047_7F03064D = new int[] {
    0x7f030047,
    0x7f03004a,
    0x7f03021c,
    0x7f03043b,
    0x7f030443,
    0x7f030476,
    0x7f0304af,
    0x7f0304b0,
    0x7f0304b1,
    0x7f03064d
  };

  /**
   * Eight ids in an unbroken run, so index i holds 0x7f030431 + i.
   */
  public static final int[] ATTRS_7F030431_7F030438 = new int[] {
    0x7f030431,
    0x7f030432,
    0x7f030433,
    0x7f030434,
    0x7f030435,
    0x7f030436,
    0x7f030437,
    0x7f030438
  };

  public static final int[] ATTRS_7F030457_7F03045A = new int[] {
    0x7f030457,
    0x7f03045a
  };

  /**
   * Twenty-five ids. 0x7f0305db to 0x7f0305df fill indexes 12 to 16.
   */
  public static final int[] ATTRS_01010095_7F0305F6 = new int[] {
    0x01010095,
    0x01010096,
    0x01010097,
    0x01010098,
    0x010100af,
    0x0101014f,
    0x01010164,
    0x010103ac,
    0x01010535,
    0x7f030091,
    0x7f030092,
    0x7f0304cf,
    0x7f0305db,
    0x7f0305dc,
    0x7f0305dd,
    0x7f0305de,
    0x7f0305df,
    0x7f0305ee,
    0x7f0305ef,
    0x7f0305f0,
    0x7f0305f1,
    0x7f0305f3,
    0x7f0305f4,
    0x7f0305f5,
    0x7f0305f6
  };

  public static final int[] ATTRS_7F03004E_7F030526 = new int[] {
    0x7f03004e,
    0x7f0301cb,
    0x7f030350,
    0x7f030414,
    0x7f03043c,
    0x7f030526
  };

  public static final int[] ATTRS_7F0301F2_7F030351 = new int[] {
    0x7f0301f2,
    0x7f030351
  };

  public static final int[] ATTRS_7F0305A3_7F0305A5 = new int[] {
    0x7f0305a3,
    0x7f0305a4,
    0x7f0305a5
  };

  public static final int[] ATTRS_010100B2_7F030249 = new int[] {
    0x010100b2,
    0x010101f8,
    0x7f030248,
    0x7f030249
  };

  public static final int[] ATTRS_01010155_7F0304F2 = new int[] {
    0x01010155,
    0x01010159,
    0x010101a5,
    0x7f030257,
    0x7f030258,
    0x7f030259,
    0x7f03025a,
    0x7f03025b,
    0x7f03025e,
    0x7f03026c,
    0x7f0303bb,
    0x7f0304f2
  };

  /**
   * Twenty-four ids. 0x7f03033a to 0x7f03033d sit together at indexes 15 to 18.
   */
  public static final int[] ATTRS_7F030034_7F030404 = new int[] {
    0x7f030034,
    0x7f030068,
    0x7f030233,
    0x7f0302ec,
    0x7f0302ed,
    0x7f0302f4,
    0x7f03031f,
    0x7f030320,
    0x7f030322,
    0x7f030325,
    0x7f030327,
    0x7f030328,
    0x7f03032c,
    0x7f03032d,
    0x7f03032e,
    0x7f03033a,
    0x7f03033b,
    0x7f03033c,
    0x7f03033d,
    0x7f030345,
    0x7f030346,
    0x7f030349,
    0x7f030402,
    0x7f030404
  };

  /**
   * Eighteen ids. 0x7f030465, 0x7f03046a and 0x7f03046c also appear in ATTRS_7F0303BA_7F03046C.
   */
  public static final int[] ATTRS_7F030112_7F03056D = new int[] {
    0x7f030112,
    0x7f030184,
    0x7f030256,
    0x7f03025d,
    0x7f03025f,
    0x7f030260,
    0x7f0302d8,
    0x7f0302d9,
    0x7f03032a,
    0x7f030336,
    0x7f030406,
    0x7f030465,
    0x7f03046a,
    0x7f03046c,
    0x7f0304d5,
    0x7f0304f2,
    0x7f0304fd,
    0x7f03056d
  };

  /**
   * Thirty-eight ids. 0x7f030330 to 0x7f030335 is unbroken, and 0x7f030569 to 0x7f03056c fills
   * indexes 33 to 36.
   */
  public static final int[] ATTRS_010100B3_7F03062F = new int[] {
    0x010100b3,
    0x010100d4,
    0x010100dd,
    0x0101011f,
    0x7f030096,
    0x7f030209,
    0x7f03020a,
    0x7f030227,
    0x7f030233,
    0x7f030244,
    0x7f0302d8,
    0x7f030320,
    0x7f030323,
    0x7f030326,
    0x7f030327,
    0x7f030328,
    0x7f030329,
    0x7f03032e,
    0x7f03032f,
    0x7f030330,
    0x7f030331,
    0x7f030332,
    0x7f030333,
    0x7f030334,
    0x7f030335,
    0x7f030339,
    0x7f03033b,
    0x7f03033d,
    0x7f03033e,
    0x7f030404,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030557,
    0x7f030569,
    0x7f03056a,
    0x7f03056b,
    0x7f03056c,
    0x7f03062f
  };

  public static final int[] ATTRS_7F030102_7F0305A2 = new int[] {
    0x7f030102,
    0x7f0305a2
  };

  /**
   * Nineteen ids. 0x7f030545 to 0x7f030549 and 0x7f030630 to 0x7f030632 are unbroken runs.
   */
  public static final int[] ATTRS_7F030055_7F030632 = new int[] {
    0x7f030055,
    0x7f030219,
    0x7f03021a,
    0x7f03021b,
    0x7f0303a2,
    0x7f0303f8,
    0x7f030400,
    0x7f030447,
    0x7f030450,
    0x7f03045c,
    0x7f0304c8,
    0x7f030545,
    0x7f030546,
    0x7f030547,
    0x7f030548,
    0x7f030549,
    0x7f030630,
    0x7f030631,
    0x7f030632
  };

  /**
   * Seventeen ids. The run 0x7f030000 to 0x7f03000d fills indexes 3 to 16, so there index i holds
   * 0x7f030000 + (i − 3); for example, index 16 holds 0x7f03000d.
   */
  public static final int[] ATTRS_01010130_7F03000D = new int[] {
    0x01010130,
    0x01010152,
    0x0101038c,
    0x7f030000,
    0x7f030001,
    0x7f030002,
    0x7f030003,
    0x7f030004,
    0x7f030005,
    0x7f030006,
    0x7f030007,
    0x7f030008,
    0x7f030009,
    0x7f03000a,
    0x7f03000b,
    0x7f03000c,
    0x7f03000d
  };

  public static final int[] ATTRS_7F030461 = new int[] {
    0x7f030461
  };

  /**
   * Eighteen ids in an unbroken run, so index i holds 0x7f03047e + i, and index 17 holds
   * 0x7f03048f.
   */
  public static final int[] ATTRS_7F03047E_7F03048F = new int[] {
    0x7f03047e,
    0x7f03047f,
    0x7f030480,
    0x7f030481,
    0x7f030482,
    0x7f030483,
    0x7f030484,
    0x7f030485,
    0x7f030486,
    0x7f030487,
    0x7f030488,
    0x7f030489,
    0x7f03048a,
    0x7f03048b,
    0x7f03048c,
    0x7f03048d,
    0x7f03048e,
    0x7f03048f
  };

  public static final int[] ATTRS_01010176_7F030462 = new int[] {
    0x01010176,
    0x010102c9,
    0x7f030462
  };

  public static final int[] ATTRS_7F030559 = new int[] {
    0x7f030559
  };

  /**
   * Thirty-six ids. 0x010101e8 to 0x010101ee fill indexes 6 to 12.
   */
  public static final int[] ATTRS_01010002_7F030672 = new int[] {
    0x01010002,
    0x0101000d,
    0x0101000e,
    0x010100f2,
    0x010101e1,
    0x010101e6,
    0x010101e8,
    0x010101e9,
    0x010101ea,
    0x010101eb,
    0x010101ec,
    0x010101ed,
    0x010101ee,
    0x010102e3,
    0x0101055c,
    0x01010561,
    0x7f03003f,
    0x7f030041,
    0x7f0301f7,
    0x7f0301fa,
    0x7f030238,
    0x7f03023b,
    0x7f0302c5,
    0x7f0302f1,
    0x7f0302f7,
    0x7f03031e,
    0x7f03033f,
    0x7f03034f,
    0x7f03045e,
    0x7f03047d,
    0x7f0304e9,
    0x7f03051d,
    0x7f030533,
    0x7f030579,
    0x7f030616,
    0x7f030672
  };

  /**
   * Four ids. The _COPY array below holds the same values in the same order as a separate object.
   */
  public static final int[] ATTRS_010100F2_7F030040 = new int[] {
    0x010100f2,
    0x01010129,
    0x0101012a,
    0x7f030040
  };

  /**
   * Same contents as ATTRS_010100F2_7F030040. Arrays.equals between the two returns true, but ==
   * returns false.
   */
  public static final int[] ATTRS_010100F2_7F030040_COPY = new int[] {
    0x010100f2,
    0x01010129,
    0x0101012a,
    0x7f030040
  };

  public static final int[] ATTRS_010101E7_7F03045F = new int[] {
    0x010101e7,
    0x7f030316,
    0x7f03045f
  };

  public static final int[] ATTRS_0101011F_7F030401 = new int[] {
    0x0101011f,
    0x01010120,
    0x7f0303fc,
    0x7f030401
  };

  /**
   * Seventeen ids. 0x7f03049c to 0x7f0304a5 is an unbroken run of ten at indexes 4 to 13.
   */
  public static final int[] ATTRS_7F0300D0_7F030580 = new int[] {
    0x7f0300d0,
    0x7f030200,
    0x7f03022c,
    0x7f030231,
    0x7f03049c,
    0x7f03049d,
    0x7f03049e,
    0x7f03049f,
    0x7f0304a0,
    0x7f0304a1,
    0x7f0304a2,
    0x7f0304a3,
    0x7f0304a4,
    0x7f0304a5,
    0x7f0304e7,
    0x7f03057f,
    0x7f030580
  };

  public static final int[] ATTRS_010100DC_7F030664 = new int[] {
    0x010100dc,
    0x0101031f,
    0x7f03037d,
    0x7f03043c,
    0x7f030664
  };

  public static final int[] ATTRS_7F0303DF = new int[] {
    0x7f0303df
  };

  public static final int[] ATTRS_7F03040B_7F03065C = new int[] {
    0x7f03040b,
    0x7f03065c
  };

  public static final int[] ATTRS_7F030464_7F03046B = new int[] {
    0x7f030464,
    0x7f03046b
  };

  /**
   * Twelve ids. 0x7f030286 to 0x7f03028a fill indexes 3 to 7.
   */
  public static final int[] ATTRS_010100C4_7F03054D = new int[] {
    0x010100c4,
    0x010100eb,
    0x010100f1,
    0x7f030286,
    0x7f030287,
    0x7f030288,
    0x7f030289,
    0x7f03028a,
    0x7f030352,
    0x7f0304c6,
    0x7f03053c,
    0x7f03054d
  };

  public static final int[] ATTRS_7F030319 = new int[] {
    0x7f030319
  };

  public static final int[] ATTRS_7F030088 = new int[] {
    0x7f030088
  };

  /**
   * Seventeen ids. 0x7f030566 and 0x7f030567 also appear together in several arrays, such as
   * ATTRS_010100D4_7F030626.
   */
  public static final int[] ATTRS_01010034_7F030615 = new int[] {
    0x01010034,
    0x0101011f,
    0x0101014f,
    0x01010150,
    0x7f030068,
    0x7f0301f3,
    0x7f0301f5,
    0x7f030233,
    0x7f0302c3,
    0x7f0302e1,
    0x7f03039f,
    0x7f0303a0,
    0x7f03044b,
    0x7f030566,
    0x7f030567,
    0x7f0305e0,
    0x7f030615
  };

  /**
   * Twenty-nine ids. 0x7f0304e0 to 0x7f0304e2 sit together at indexes 22 to 24.
   */
  public static final int[] ATTRS_01010034_7F030665 = new int[] {
    0x01010034,
    0x010100da,
    0x0101011f,
    0x0101014f,
    0x01010150,
    0x01010220,
    0x01010264,
    0x7f030048,
    0x7f030049,
    0x7f030057,
    0x7f03005e,
    0x7f030068,
    0x7f030108,
    0x7f030162,
    0x7f0301f4,
    0x7f0302c9,
    0x7f0302d8,
    0x7f0302e1,
    0x7f0302fb,
    0x7f03034f,
    0x7f0304b2,
    0x7f0304b3,
    0x7f0304e0,
    0x7f0304e1,
    0x7f0304e2,
    0x7f03056e,
    0x7f030578,
    0x7f030659,
    0x7f030665
  };

  public static final int[] ATTRS_010100F2_7F030656 = new int[] {
    0x010100f2,
    0x01010136,
    0x7f030039,
    0x7f030408,
    0x7f0304e6,
    0x7f030527,
    0x7f030656
  };

  /**
   * Ten ids: 0x7f030191 to 0x7f030195, then 0x7f030198 to 0x7f03019c. The gap leaves out
   * 0x7f030196, which is in ATTRS_7F03008E_7F03054A, and 0x7f030197, which opens
   * ATTRS_7F030197_7F0301C9.
   */
  public static final int[] ATTRS_7F030191_7F03019C = new int[] {
    0x7f030191,
    0x7f030192,
    0x7f030193,
    0x7f030194,
    0x7f030195,
    0x7f030198,
    0x7f030199,
    0x7f03019a,
    0x7f03019b,
    0x7f03019c
  };

  /**
   * Eleven ids. It holds the full run 0x7f030185 to 0x7f03018b, including 0x7f030187 and
   * 0x7f03018a, which ATTRS_0101013F_7F03018B lacks.
   */
  public static final int[] ATTRS_7F030185_7F030567 = new int[] {
    0x7f030185,
    0x7f030186,
    0x7f030187,
    0x7f030188,
    0x7f030189,
    0x7f03018a,
    0x7f03018b,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030566,
    0x7f030567
  };

  /**
   * Twenty ids in an unbroken run, so index i holds 0x7f030508 + i, and index 19 holds 0x7f03051b.
   */
  public static final int[] ATTRS_7F030508_7F03051B = new int[] {
    0x7f030508,
    0x7f030509,
    0x7f03050a,
    0x7f03050b,
    0x7f03050c,
    0x7f03050d,
    0x7f03050e,
    0x7f03050f,
    0x7f030510,
    0x7f030511,
    0x7f030512,
    0x7f030513,
    0x7f030514,
    0x7f030515,
    0x7f030516,
    0x7f030517,
    0x7f030518,
    0x7f030519,
    0x7f03051a,
    0x7f03051b
  };

  /**
   * Eight ids sharing both ends with ATTRS_0101011F_7F0304FD, which is why the suffix is needed.
   * The contents differ: this array has 0x01010120, 0x01010440, 0x7f030082 and 0x7f030190, and
   * that array has none of them.
   */
  public static final int[] ATTRS_0101011F_7F0304FD_SHORT = new int[] {
    0x0101011f,
    0x01010120,
    0x01010440,
    0x7f030068,
    0x7f030082,
    0x7f030190,
    0x7f0304f2,
    0x7f0304fd
  };

  public static final int[] ATTRS_7F0300B3_7F0304D1 = new int[] {
    0x7f0300b3,
    0x7f03014b,
    0x7f0304d1
  };

  /**
   * Forty-one ids. 0x7f03063c to 0x7f030643 fill indexes 32 to 39.
   */
  public static final int[] ATTRS_0101000E_7F030647 = new int[] {
    0x0101000e,
    0x01010024,
    0x010100c4,
    0x01010146,
    0x010102de,
    0x010102df,
    0x7f0300ce,
    0x7f0302d6,
    0x7f0302d7,
    0x7f030344,
    0x7f030347,
    0x7f03040c,
    0x7f0305f9,
    0x7f0305fa,
    0x7f0305fb,
    0x7f030600,
    0x7f030601,
    0x7f030602,
    0x7f030606,
    0x7f030607,
    0x7f030608,
    0x7f030609,
    0x7f03060a,
    0x7f03060e,
    0x7f03060f,
    0x7f030610,
    0x7f030611,
    0x7f030634,
    0x7f030635,
    0x7f030636,
    0x7f030638,
    0x7f03063c,
    0x7f03063d,
    0x7f03063e,
    0x7f03063f,
    0x7f030640,
    0x7f030641,
    0x7f030642,
    0x7f030643,
    0x7f030645,
    0x7f030647
  };

  public static final int[] ATTRS_7F030538_7F03053A = new int[] {
    0x7f030538,
    0x7f030539,
    0x7f03053a
  };

  /**
   * Ten ids. It is a different set from the _SHORT array of the same name, and only the two ends
   * and 0x7f030068 are shared.
   */
  public static final int[] ATTRS_0101011F_7F0304FD = new int[] {
    0x0101011f,
    0x7f030032,
    0x7f03004c,
    0x7f030065,
    0x7f030068,
    0x7f030069,
    0x7f030233,
    0x7f0303f9,
    0x7f0304f2,
    0x7f0304fd
  };

  public static final int[] ATTRS_010100D4_7F030103 = new int[] {
    0x010100d4,
    0x7f030103
  };

  /**
   * Eleven ids: 0x0101000e and then the unbroken run 0x7f0304d6 to 0x7f0304df at indexes 1 to 10.
   */
  public static final int[] ATTRS_0101000E_7F0304DF = new int[] {
    0x0101000e,
    0x7f0304d6,
    0x7f0304d7,
    0x7f0304d8,
    0x7f0304d9,
    0x7f0304da,
    0x7f0304db,
    0x7f0304dc,
    0x7f0304dd,
    0x7f0304de,
    0x7f0304df
  };

  public static final int[] ATTRS_010100B2_7F030499 = new int[] {
    0x010100b2,
    0x01010176,
    0x0101017b,
    0x01010262,
    0x7f030499
  };

  public static final int[] ATTRS_7F0304AB_7F0304E5 = new int[] {
    0x7f0304ab,
    0x7f0304e4,
    0x7f0304e5
  };

  /**
   * Seven ids. The last four, 0x7f030540 to 0x7f030543, also end ATTRS_7F030491_7F030543.
   */
  public static final int[] ATTRS_7F030100_7F030543 = new int[] {
    0x7f030100,
    0x7f03028c,
    0x7f03028d,
    0x7f030540,
    0x7f030541,
    0x7f030542,
    0x7f030543
  };

  public static final int[] ATTRS_7F030491_7F030543 = new int[] {
    0x7f030491,
    0x7f030540,
    0x7f030541,
    0x7f030542,
    0x7f030543
  };

  /**
   * Nine ids. It holds 0x7f030210 to 0x7f030217 without 0x7f030213, matching
   * ATTRS_7F030210_7F030217 apart from its first and last entries.
   */
  public static final int[] ATTRS_7F0301ED_7F030565 = new int[] {
    0x7f0301ed,
    0x7f030210,
    0x7f030211,
    0x7f030212,
    0x7f030214,
    0x7f030215,
    0x7f030216,
    0x7f030217,
    0x7f030565
  };

  public static final int[] ATTRS_010100D0_7F03016A = new int[] {
    0x010100d0,
    0x7f03016a
  };

  /**
   * Same six values, in the same order, as ATTRS_0101011C_0101030D, held in a separate array.
   */
  public static final int[] ATTRS_0101011C_0101030D_COPY = new int[] {
    0x0101011c,
    0x01010194,
    0x01010195,
    0x01010196,
    0x0101030c,
    0x0101030d
  };

  public static final int[] ATTRS_01010199 = new int[] {
    0x01010199
  };

  public static final int[] ATTRS_7F030673 = new int[] {
    0x7f030673
  };

  public static final int[] ATTRS_7F0301F6 = new int[] {
    0x7f0301f6
  };

  public static final int[] ATTRS_7F030052_7F030681 = new int[] {
    0x7f030052,
    0x7f03046d,
    0x7f0304b5,
    0x7f03054b,
    0x7f030612,
    0x7f030681
  };

  public static final int[] ATTRS_7F03057C = new int[] {
    0x7f03057c
  };

  /**
   * Fourteen ids. 0x7f030603 to 0x7f030605 fill indexes 8 to 10.
   */
  public static final int[] ATTRS_01010124_7F03064A = new int[] {
    0x01010124,
    0x01010125,
    0x01010142,
    0x7f030528,
    0x7f030544,
    0x7f03057d,
    0x7f03057e,
    0x7f030582,
    0x7f030603,
    0x7f030604,
    0x7f030605,
    0x7f030633,
    0x7f030649,
    0x7f03064a
  };

  public static final int[] ATTRS_7F03065A = new int[] {
    0x7f03065a
  };

  /**
   * Ten ids that extend ATTRS_010101EF_7F03057B. The _COPY array below holds the same ten values
   * as a separate object.
   */
  public static final int[] ATTRS_010101EF_7F030584 = new int[] {
    0x010101ef,
    0x010101f0,
    0x010101f1,
    0x0101036b,
    0x0101036c,
    0x7f030204,
    0x7f03057a,
    0x7f03057b,
    0x7f030583,
    0x7f030584
  };

  /**
   * Same contents as ATTRS_010101EF_7F030584, so writing an element of either array leaves the
   * other unchanged.
   */
  public static final int[] ATTRS_010101EF_7F030584_COPY = new int[] {
    0x010101ef,
    0x010101f0,
    0x010101f1,
    0x0101036b,
    0x0101036c,
    0x7f030204,
    0x7f03057a,
    0x7f03057b,
    0x7f030583,
    0x7f030584
  };

  public static final int[] ATTRS_01010002_0101014F = new int[] {
    0x01010002,
    0x010100f2,
    0x0101014f
  };

  /**
   * Twenty-seven ids out of a twenty-nine-value span: 0x7f03059b and 0x7f03059e are absent. So
   * 0x7f03059a is at index 21, 0x7f03059c at index 22, and 0x7f03059f at index 24.
   */
  public static final int[] ATTRS_7F030585_7F0305A1 = new int[] {
    0x7f030585,
    0x7f030586,
    0x7f030587,
    0x7f030588,
    0x7f030589,
    0x7f03058a,
    0x7f03058b,
    0x7f03058c,
    0x7f03058d,
    0x7f03058e,
    0x7f03058f,
    0x7f030590,
    0x7f030591,
    0x7f030592,
    0x7f030593,
    0x7f030594,
    0x7f030595,
    0x7f030596,
    0x7f030597,
    0x7f030598,
    0x7f030599,
    0x7f03059a,
    0x7f03059c,
    0x7f03059d,
    0x7f03059f,
    0x7f0305a0,
    0x7f0305a1
  };

  /**
   * Sixteen ids. 0x01010161 to 0x01010164 fill indexes 6 to 9.
   */
  public static final int[] ATTRS_01010095_7F0305ED = new int[] {
    0x01010095,
    0x01010096,
    0x01010097,
    0x01010098,
    0x0101009a,
    0x0101009b,
    0x01010161,
    0x01010162,
    0x01010163,
    0x01010164,
    0x010103ac,
    0x01010585,
    0x7f0302b5,
    0x7f0302c0,
    0x7f0305a6,
    0x7f0305ed
  };

  /**
   * Fourteen ids. Its first three values match those of ATTRS_01010095_7F0305ED and
   * ATTRS_01010095_7F0305F6.
   */
  public static final int[] ATTRS_01010095_7F0305EF = new int[] {
    0x01010095,
    0x01010096,
    0x01010097,
    0x0101014f,
    0x01010161,
    0x01010162,
    0x01010163,
    0x01010164,
    0x010103ac,
    0x7f030091,
    0x7f030092,
    0x7f0305e4,
    0x7f0305ee,
    0x7f0305ef
  };

  public static final int[] ATTRS_7F0305E8 = new int[] {
    0x7f0305e8
  };

  /**
   * Seventy-five ids. The first seven precede the unbroken run 0x7f03009b to 0x7f0300a5, which
   * fills indexes 7 to 17. Later come runs such as 0x7f03023c to 0x7f030243 and 0x7f030550 to
   * 0x7f030556.
   */
  public static final int[] ATTRS_0101000E_7F030577 = new int[] {
    0x0101000e,
    0x0101009a,
    0x0101011f,
    0x0101013f,
    0x01010150,
    0x01010157,
    0x0101015a,
    0x7f03009b,
    0x7f03009c,
    0x7f03009d,
    0x7f03009e,
    0x7f03009f,
    0x7f0300a0,
    0x7f0300a1,
    0x7f0300a2,
    0x7f0300a3,
    0x7f0300a4,
    0x7f0300a5,
    0x7f03019d,
    0x7f03019e,
    0x7f03019f,
    0x7f0301a0,
    0x7f0301a1,
    0x7f0301a2,
    0x7f0301cc,
    0x7f0301cd,
    0x7f03023c,
    0x7f03023d,
    0x7f03023e,
    0x7f03023f,
    0x7f030240,
    0x7f030241,
    0x7f030242,
    0x7f030243,
    0x7f03024b,
    0x7f03024c,
    0x7f03024d,
    0x7f03024e,
    0x7f03024f,
    0x7f030250,
    0x7f030252,
    0x7f030253,
    0x7f03025c,
    0x7f0302db,
    0x7f0302dc,
    0x7f0302dd,
    0x7f0302de,
    0x7f0302e4,
    0x7f0302e5,
    0x7f0302e6,
    0x7f0302e7,
    0x7f0302e8,
    0x7f030471,
    0x7f030472,
    0x7f030473,
    0x7f030474,
    0x7f030475,
    0x7f030492,
    0x7f030493,
    0x7f030494,
    0x7f0304a6,
    0x7f0304a7,
    0x7f0304a8,
    0x7f0304f2,
    0x7f0304fd,
    0x7f030550,
    0x7f030551,
    0x7f030552,
    0x7f030553,
    0x7f030554,
    0x7f030555,
    0x7f030556,
    0x7f030575,
    0x7f030576,
    0x7f030577
  };

  public static final int[] ATTRS_01010034_7F030246 = new int[] {
    0x01010034,
    0x7f030245,
    0x7f030246
  };

  /**
   * Thirty ids. 0x7f03017e to 0x7f030183 also appear as a run in ATTRS_7F03005F_7F030625.
   */
  public static final int[] ATTRS_010100AF_7F030623 = new int[] {
    0x010100af,
    0x01010140,
    0x7f0300ad,
    0x7f030110,
    0x7f030111,
    0x7f03017e,
    0x7f03017f,
    0x7f030180,
    0x7f030181,
    0x7f030182,
    0x7f030183,
    0x7f0303b6,
    0x7f0303b8,
    0x7f0303fa,
    0x7f030404,
    0x7f030449,
    0x7f03044a,
    0x7f030499,
    0x7f03056f,
    0x7f030572,
    0x7f030573,
    0x7f030616,
    0x7f03061a,
    0x7f03061b,
    0x7f03061c,
    0x7f03061d,
    0x7f03061e,
    0x7f03061f,
    0x7f030622,
    0x7f030623
  };

  public static final int[] ATTRS_01010034_7F030524 = new int[] {
    0x01010034,
    0x01010098,
    0x010100d5,
    0x010100f6,
    0x0101013f,
    0x01010140,
    0x0101014f,
    0x7f030068,
    0x7f030524
  };

  /**
   * Twelve ids: the run 0x01010320 to 0x01010328, then 0x010103fa, 0x01010440 and 0x7f03064b.
   */
  public static final int[] ATTRS_01010320_7F03064B = new int[] {
    0x01010320,
    0x01010321,
    0x01010322,
    0x01010323,
    0x01010324,
    0x01010325,
    0x01010326,
    0x01010327,
    0x01010328,
    0x010103fa,
    0x01010440,
    0x7f03064b
  };

  /**
   * Eleven ids. 0x7f030166 and 0x7f030167 sit together at indexes 2 and 3.
   */
  public static final int[] ATTRS_010100D0_7F03064E = new int[] {
    0x010100d0,
    0x7f03005d,
    0x7f030166,
    0x7f030167,
    0x7f03022d,
    0x7f030351,
    0x7f030439,
    0x7f030476,
    0x7f03054e,
    0x7f03064c,
    0x7f03064e
  };

  public static final int[] ATTRS_7F03016A_7F0304C3 = new int[] {
    0x7f03016a,
    0x7f0304c0,
    0x7f0304c1,
    0x7f0304c2,
    0x7f0304c3
  };

  public static final int[] ATTRS_01010000_7F0305F7 = new int[] {
    0x01010000,
    0x010100da,
    0x7f030466,
    0x7f030469,
    0x7f0305f7
  };

  public static final int[] ATTRS_010100D4_7F030069 = new int[] {
    0x010100d4,
    0x7f030068,
    0x7f030069
  };

  public static final int[] ATTRS_010100C4 = new int[] {
    0x010100c4
  };

  public static final int[] ATTRS_010100D0_010100F3 = new int[] {
    0x010100d0,
    0x010100f2,
    0x010100f3
  };

  /**
   * Fifteen ids. 0x7f03000e and 0x7f03000f come right after the run that ends
   * ATTRS_01010130_7F03000D.
   */
  public static final int[] ATTRS_010100D0_7F030660 = new int[] {
    0x010100d0,
    0x7f03000e,
    0x7f03000f,
    0x7f030101,
    0x7f03022d,
    0x7f0302fc,
    0x7f0302fd,
    0x7f030439,
    0x7f030444,
    0x7f03045b,
    0x7f030476,
    0x7f0304f1,
    0x7f03064c,
    0x7f030655,
    0x7f030660
  };

  /**
   * Seven ids: 0x7f030210 to 0x7f030217 without 0x7f030213, so index 3 holds 0x7f030214.
   */
  public static final int[] ATTRS_7F030210_7F030217 = new int[] {
    0x7f030210,
    0x7f030211,
    0x7f030212,
    0x7f030214,
    0x7f030215,
    0x7f030216,
    0x7f030217
  };

  /**
   * Single id 0x7f030165, which also appears inside ATTRS_010100C4_7F03039E.
   */
  public static final int[] ATTRS_7F030165 = new int[] {
    0x7f030165
  };
}
