/*
 * Holds one fixed parameter set per reference frame, each a static instance of this class: three
 * translations, three rotations and a scale, each with its rate, plus a reference epoch. Because
 * the constructor is private, only the constants declared here exist, and each is built once when
 * the class loads. The values are package-private fields that are not final, so code in this
 * package reads them directly, and only refpc is public.
 */
package gov.priretec.vdatum.referencing;

import java.io.Serializable;

/**
 * <p>Frame transformation parameters (translations, rotations, scale and their
 * rates, with the reference epoch) for NAD83 and the ITRF realizations.</p>
 */
public final class HTDP
     implements Serializable {
    private static final long serialVersionUID = 3204676945075326925L;

     private static final double rhosec = 206264.80624709636; // 3600*180/PI

        //                Tx        Ty        Tz      DTx      DTy      DTz         RX          RY          RZ         DRX         DRY         DRZ       SCALE   DSCALE     REFPC
        public static final HTDP NAD83  = new HTDP(   0.991,   -1.9072,   -0.5129,     0.0,     0.0,     0.0,    1.25033e-07, 4.6785e-08, 5.6529e-08, 2.58e-10,   -3.599e-09, -1.53e-10,    0.0,    0.0,    1997.0);
        /**
         * ITRF88 through ITRF92 have zero rates and share one reference epoch. Apart from
         * translations and a scale, the only nonzero value among them is ITRF88's RX.
         */
        public static final HTDP ITRF88 = new HTDP(   0.018,    0.000,   -0.092,     0.0,     0.0,     0.0,   -4.84813681109536e-10, 0.0,  0.0,        0.0,         0.0,        0.0,     7.4e-9, 0.0,    1988.0);
        public static final HTDP ITRF89 = new HTDP(   0.023,    0.036,   -0.068,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     4.3e-9, 0.0,    1988.0);
        public static final HTDP ITRF90 = new HTDP(   0.018,    0.012,   -0.030,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.9e-9, 0.0,    1988.0);
        public static final HTDP ITRF91 = new HTDP(   0.020,    0.016,   -0.014,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.6e-9, 0.0,    1988.0);
        public static final HTDP ITRF92 = new HTDP(   0.008,    0.002,   -0.008,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,    -0.8e-9, 0.0,    1988.0);
        /**
         * ITRF93 is the first entry here with nonzero translation and rotation rates, though its
         * scale rate is still zero.
         */
        public static final HTDP ITRF93 = new HTDP(   0.006,   -0.005,   -0.015,    -0.0029,  0.0004,  0.0008, 1.89077335632719040000e-09,-3.8785094488762880e-09, 4.65421133865154540000e-09,
                                                                                                                                                          5.33295049220489600000e-10, 9.2114599410811840e-10,-2.4240684055476800e-10, 0.4e-9, 0.0,    1988.0);
        /**
         * Every translation, rotation, scale and rate of ITRF96 is zero.
         */
        public static final HTDP ITRF96 = new HTDP(   0.000,    0.000,    0.000,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.0,    0.0,    1996.0);
        /**
         * ITRF97, ITRF2000, ITRF2005 and ITRF2008 share the same RX, RY and RZ. They differ in
         * translations, some rates, and scale.
         */
        public static final HTDP ITRF97 = new HTDP(   0.00207,  0.00021, -0.00995,  -0.00069, 0.0001, -0.00186,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                              -6.5304402845454500e-11, 7.3400791319983750e-11,-1.3089969389957471e-12, 0.93496e-9,0.19201e-9,1997.0);
        public static final HTDP ITRF2000=new HTDP(  -0.00463, -0.00589,  0.00855, -0.00069, 0.0007, -0.00046,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                             -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.61504e-9, 0.18201e-9, 1997.0);
        /**
         * PACP00 and MARP00 share one translation set and reuse ITRF2000's translation rates,
         * scale and scale rate. They differ only in their rotations and rotation rates.
         */
        public static final HTDP PACP00 = new HTDP(   0.9056,  -2.0200, -0.5516, -0.00069, 0.0007, -0.00046, 1.33886146175209471000e-07, 6.6380689217517660e-08, 1.3443883377167432e-08,
                                                                                             -1.924710314004858e-09,  4.95479582093945740000e-09,-1.05010643328325490000e-08,-0.61504e-9, 0.18201e-9, 1997.0);
        public static final HTDP MARP00 = new HTDP(   0.9056,  -2.0200, -0.5516, -0.00069, 0.0007, -0.00046, 1.3985420258966785e-06, 5.1603568217299015e-08, 4.3579901794936190e-08,
                                                                                                                                            -1.5998851476614687e-10, 5.8177641733144320e-10,-1.58534073722818250e-09,-0.61504e-9, 0.18201e-9, 1997.0);
        public static final HTDP ITRF2005=new HTDP(  -0.00533, -0.00479,  0.00895, -0.00049, 0.0006,  0.00134,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                              -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.77504e-9, 0.10201e-9, 1997.0);
        public static final HTDP ITRF2008=new HTDP(  -0.00243, -0.00389,  0.01365, -0.00079, 0.0006,  0.00134,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                              -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-1.715040e-9, 0.10201e-9, 1997.0);
        /**
         * ITRF2014 has its own rotations and a reference epoch different from every other entry,
         * while its rotation rates match those of ITRF2005 and ITRF2008.
         */
        public static final HTDP ITRF2014=new HTDP(  -0.0143,   0.00201,  0.02867, -0.00079, 0.0006,  0.00144,-1.4533744532301669e-09,2.0380112712801564e-09, 1.5375381082707823e-09,
                                                                                              -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.36891e-9, 0.07201e-9, 2010.0);

        /**
         * Arguments follow the column order of the header above NAD83: translations, their rates,
         * rotations, their rates, scale, scale rate, and reference epoch. All of them are plain
         * doubles, so swapping two arguments would still compile and silently change a frame.
         */
        private HTDP(double m2a, double m3a, double m3f,   // Tx Ty Tz
                     double md2a, double md3a, double md3f,   // DTx DTy DTz
                     double aRX, double aRY, double aRZ,        // RX RY RZ
                     double daRX, double daRY, double daRZ,  // DRX DRY DRZ
                     double f, double dS,         // scale, dScale
                     double ref) {  // REFPC is reference epoch

            tx = m2a;
            ty = m3a;
            tz = m3f;
            dtx = md2a;
            dty = md3a;
            dtz = md3f;
            rx = aRX;
            ry = aRY;
            rz = aRZ;
            drx = daRX;
            dry = daRY;
            drz = daRZ;
            scale = f;
            dscale = dS;
            refpc = ref;  //  REFPC is reference epoch
        }

        /**
         * Filled only by the constructor. Each rate field pairs with the value for the same axis
         * on the line above it.
         */
        double tx, ty, tz; // translation
        double dtx, dty, dtz; // dT/dt
        double rx, ry, rz; // rotation
        double drx, dry, drz; // dR/dt
        double scale, dscale; // scale (dScale)

        // reference epoch REFPC
        public double refpc;

        /**
         * The constructor never sets this, so it stays 0 on every constant.
         */
        int dimension;

    }
