/*
 * Builds a fixed set of eight preset Template objects. Each one is a vector of INC or NOT_INC
 * marks over slots whose scope is set by the ActionAffects value given to its constructor: WEEK,
 * DAY or MONTH. getDefaultTemplates creates each template, first marks every slot NOT_INC (except
 * one that is marked INC outright), then switches chosen slots to INC. It places the eight results
 * in a fixed order in the returned array. No state is kept between calls, and each call constructs
 * new Template objects.
 */
package gr.dormetix.csse.ai.myplanner;

import gr.dormetix.csse.ai.myplanner.data.DomainAction.Action;
import gr.dormetix.csse.ai.myplanner.data.DomainAction.ActionAffects;
import gr.dormetix.csse.ai.myplanner.data.Template;

/**
 * Holds only static code; getDefaultTemplates is its single public entry point.
 */
public class DefaultTemplates {

    /**
     * The private constructor stops the class from being instantiated, since everything it offers
     * is static.
     */
    private DefaultTemplates(){}
    /**
     * The order of the returned array is fixed. Indexes 0 and 1 hold the two WEEK templates, 2 to
     * 4 the three DAY templates, and 5 to 7 the three MONTH templates. Any caller that picks a
     * template by position relies on this order.
     */
    public static Template[] getDefaultTemplates(){
    	// The length 8 must match the number of assignments before the return. Adding a ninth
    	// template without raising it makes retVal[8] throw ArrayIndexOutOfBoundsException.
    	Template[] retVal = new Template[8];
        // The slot indexes set below reach 292, so these calls assume the WEEK template's actions
        // array has at least 293 entries.
        Template weekWorkingHours = new Template(ActionAffects.WEEK, "Store Working hours", -1);
        // Every slot gets an explicit NOT_INC before chosen slots are raised to INC, so any slot
        // not named below has a known value. The later calls only overwrite slots; they never
        // clear them.
        for(int i=0;i<weekWorkingHours.actions().length;i++){
        	weekWorkingHours.setSingleAction(i, Action.NOT_INC);
        }
        // Marks runs of five consecutive indexes, with a new run starting every seven: 127–131,
        // 134–138, and so on up to 190–194. That makes ten runs and 50 slots. Each run starts at 1
        // modulo 7 (127 = 18×7 + 1), so the runs cover residues 1 to 5 and leave residues 6 and 0
        // unmarked.
        weekWorkingHours.setSingleAction(127, Action.INC);
        weekWorkingHours.setSingleAction(128, Action.INC);
        weekWorkingHours.setSingleAction(129, Action.INC);
        weekWorkingHours.setSingleAction(130, Action.INC);
        weekWorkingHours.setSingleAction(131, Action.INC);
        weekWorkingHours.setSingleAction(134, Action.INC);
        weekWorkingHours.setSingleAction(135, Action.INC);
        weekWorkingHours.setSingleAction(136, Action.INC);
        weekWorkingHours.setSingleAction(137, Action.INC);
        weekWorkingHours.setSingleAction(138, Action.INC);
        weekWorkingHours.setSingleAction(141, Action.INC);
        weekWorkingHours.setSingleAction(142, Action.INC);
        weekWorkingHours.setSingleAction(143, Action.INC);
        weekWorkingHours.setSingleAction(144, Action.INC);
        weekWorkingHours.setSingleAction(145, Action.INC);
        weekWorkingHours.setSingleAction(148, Action.INC);
        weekWorkingHours.setSingleAction(149, Action.INC);
        weekWorkingHours.setSingleAction(150, Action.INC);
        weekWorkingHours.setSingleAction(151, Action.INC);
        weekWorkingHours.setSingleAction(152, Action.INC);
        weekWorkingHours.setSingleAction(155, Action.INC);
        weekWorkingHours.setSingleAction(156, Action.INC);
        weekWorkingHours.setSingleAction(157, Action.INC);
        weekWorkingHours.setSingleAction(158, Action.INC);
        weekWorkingHours.setSingleAction(159, Action.INC);
        weekWorkingHours.setSingleAction(162, Action.INC);
        weekWorkingHours.setSingleAction(163, Action.INC);
        weekWorkingHours.setSingleAction(164, Action.INC);
        weekWorkingHours.setSingleAction(165, Action.INC);
        weekWorkingHours.setSingleAction(166, Action.INC);
        weekWorkingHours.setSingleAction(169, Action.INC);
        weekWorkingHours.setSingleAction(170, Action.INC);
        weekWorkingHours.setSingleAction(171, Action.INC);
        weekWorkingHours.setSingleAction(172, Action.INC);
        weekWorkingHours.setSingleAction(173, Action.INC);
        weekWorkingHours.setSingleAction(176, Action.INC);
        weekWorkingHours.setSingleAction(177, Action.INC);
        weekWorkingHours.setSingleAction(178, Action.INC);
        weekWorkingHours.setSingleAction(179, Action.INC);
        weekWorkingHours.setSingleAction(180, Action.INC);
        weekWorkingHours.setSingleAction(183, Action.INC);
        weekWorkingHours.setSingleAction(184, Action.INC);
        weekWorkingHours.setSingleAction(185, Action.INC);
        weekWorkingHours.setSingleAction(186, Action.INC);
        weekWorkingHours.setSingleAction(187, Action.INC);
        weekWorkingHours.setSingleAction(190, Action.INC);
        weekWorkingHours.setSingleAction(191, Action.INC);
        weekWorkingHours.setSingleAction(192, Action.INC);
        weekWorkingHours.setSingleAction(193, Action.INC);
        weekWorkingHours.setSingleAction(194, Action.INC);
        
        /////Sunday/////
        weekWorkingHours.setSingleAction(239, Action.INC);
        // Beginning at 239 in the call just above, the same five-in-seven pattern resumes with
        // eight runs, 239–243 through 288–292, adding 40 slots. Indexes 195 to 238, between the
        // two blocks, stay NOT_INC except for the single indexes set next.
        weekWorkingHours.setSingleAction(240, Action.INC);
        weekWorkingHours.setSingleAction(241, Action.INC);
        weekWorkingHours.setSingleAction(242, Action.INC);
        weekWorkingHours.setSingleAction(243, Action.INC);
        weekWorkingHours.setSingleAction(246, Action.INC);
        weekWorkingHours.setSingleAction(247, Action.INC);
        weekWorkingHours.setSingleAction(248, Action.INC);
        weekWorkingHours.setSingleAction(249, Action.INC);
        weekWorkingHours.setSingleAction(250, Action.INC);
        weekWorkingHours.setSingleAction(253, Action.INC);
        weekWorkingHours.setSingleAction(254, Action.INC);
        weekWorkingHours.setSingleAction(255, Action.INC);
        weekWorkingHours.setSingleAction(256, Action.INC);
        weekWorkingHours.setSingleAction(257, Action.INC);
        weekWorkingHours.setSingleAction(260, Action.INC);
        weekWorkingHours.setSingleAction(261, Action.INC);
        weekWorkingHours.setSingleAction(262, Action.INC);
        weekWorkingHours.setSingleAction(263, Action.INC);
        weekWorkingHours.setSingleAction(264, Action.INC);
        weekWorkingHours.setSingleAction(267, Action.INC);
        weekWorkingHours.setSingleAction(268, Action.INC);
        weekWorkingHours.setSingleAction(269, Action.INC);
        weekWorkingHours.setSingleAction(270, Action.INC);
        weekWorkingHours.setSingleAction(271, Action.INC);
        weekWorkingHours.setSingleAction(274, Action.INC);
        weekWorkingHours.setSingleAction(275, Action.INC);
        weekWorkingHours.setSingleAction(276, Action.INC);
        weekWorkingHours.setSingleAction(277, Action.INC);
        weekWorkingHours.setSingleAction(278, Action.INC);
        weekWorkingHours.setSingleAction(281, Action.INC);
        weekWorkingHours.setSingleAction(282, Action.INC);
        weekWorkingHours.setSingleAction(283, Action.INC);
        weekWorkingHours.setSingleAction(284, Action.INC);
        weekWorkingHours.setSingleAction(285, Action.INC);
        weekWorkingHours.setSingleAction(288, Action.INC);
        weekWorkingHours.setSingleAction(289, Action.INC);
        weekWorkingHours.setSingleAction(290, Action.INC);
        weekWorkingHours.setSingleAction(291, Action.INC);
        weekWorkingHours.setSingleAction(292, Action.INC);
        
        // Adds every seventh index from 146 to 237, fourteen slots in all, each at residue 6
        // modulo 7, so none coincides with a run set above. The indexes 146 through 195 each sit
        // right after a run and stretch it to six; for example, 141–145 becomes 141–146. The
        // indexes 202 to 237 stand alone. This gives the store template 50 + 40 + 14 = 104 INC
        // slots.
        weekWorkingHours.setSingleAction(146, Action.INC);
        weekWorkingHours.setSingleAction(153, Action.INC);
        weekWorkingHours.setSingleAction(160, Action.INC);
        weekWorkingHours.setSingleAction(167, Action.INC);
        weekWorkingHours.setSingleAction(174, Action.INC);
        weekWorkingHours.setSingleAction(181, Action.INC);
        weekWorkingHours.setSingleAction(188, Action.INC);
        weekWorkingHours.setSingleAction(195, Action.INC);
        weekWorkingHours.setSingleAction(202, Action.INC);
        weekWorkingHours.setSingleAction(209, Action.INC);
        weekWorkingHours.setSingleAction(216, Action.INC);
        weekWorkingHours.setSingleAction(223, Action.INC);
        weekWorkingHours.setSingleAction(230, Action.INC);
        weekWorkingHours.setSingleAction(237, Action.INC);

        // Built the same way as the store template, with the same clearing loop and the same ten
        // runs from 127 to 194. It does not get the single every-seventh indexes; it gets the
        // five-slot runs set next instead.
        Template officeWeekWorkingHours = new Template(ActionAffects.WEEK, "Office Working hours", -1);
        // As with the first template, the clearing must happen before the INC calls. Otherwise an
        // index outside the runs below would keep whatever the constructor left there.
        for(int i=0;i<officeWeekWorkingHours.actions().length;i++){
        	officeWeekWorkingHours.setSingleAction(i, Action.NOT_INC);
        }
        officeWeekWorkingHours.setSingleAction(127, Action.INC);
        officeWeekWorkingHours.setSingleAction(128, Action.INC);
        officeWeekWorkingHours.setSingleAction(129, Action.INC);
        officeWeekWorkingHours.setSingleAction(130, Action.INC);
        officeWeekWorkingHours.setSingleAction(131, Action.INC);
        officeWeekWorkingHours.setSingleAction(134, Action.INC);
        officeWeekWorkingHours.setSingleAction(135, Action.INC);
        officeWeekWorkingHours.setSingleAction(136, Action.INC);
        officeWeekWorkingHours.setSingleAction(137, Action.INC);
        officeWeekWorkingHours.setSingleAction(138, Action.INC);
        officeWeekWorkingHours.setSingleAction(141, Action.INC);
        officeWeekWorkingHours.setSingleAction(142, Action.INC);
        officeWeekWorkingHours.setSingleAction(143, Action.INC);
        officeWeekWorkingHours.setSingleAction(144, Action.INC);
        officeWeekWorkingHours.setSingleAction(145, Action.INC);
        officeWeekWorkingHours.setSingleAction(148, Action.INC);
        officeWeekWorkingHours.setSingleAction(149, Action.INC);
        officeWeekWorkingHours.setSingleAction(150, Action.INC);
        officeWeekWorkingHours.setSingleAction(151, Action.INC);
        officeWeekWorkingHours.setSingleAction(152, Action.INC);
        officeWeekWorkingHours.setSingleAction(155, Action.INC);
        officeWeekWorkingHours.setSingleAction(156, Action.INC);
        officeWeekWorkingHours.setSingleAction(157, Action.INC);
        officeWeekWorkingHours.setSingleAction(158, Action.INC);
        officeWeekWorkingHours.setSingleAction(159, Action.INC);
        officeWeekWorkingHours.setSingleAction(162, Action.INC);
        officeWeekWorkingHours.setSingleAction(163, Action.INC);
        officeWeekWorkingHours.setSingleAction(164, Action.INC);
        officeWeekWorkingHours.setSingleAction(165, Action.INC);
        officeWeekWorkingHours.setSingleAction(166, Action.INC);
        officeWeekWorkingHours.setSingleAction(169, Action.INC);
        officeWeekWorkingHours.setSingleAction(170, Action.INC);
        officeWeekWorkingHours.setSingleAction(171, Action.INC);
        officeWeekWorkingHours.setSingleAction(172, Action.INC);
        officeWeekWorkingHours.setSingleAction(173, Action.INC);
        officeWeekWorkingHours.setSingleAction(176, Action.INC);
        officeWeekWorkingHours.setSingleAction(177, Action.INC);
        officeWeekWorkingHours.setSingleAction(178, Action.INC);
        officeWeekWorkingHours.setSingleAction(179, Action.INC);
        officeWeekWorkingHours.setSingleAction(180, Action.INC);
        officeWeekWorkingHours.setSingleAction(183, Action.INC);
        officeWeekWorkingHours.setSingleAction(184, Action.INC);
        officeWeekWorkingHours.setSingleAction(185, Action.INC);
        officeWeekWorkingHours.setSingleAction(186, Action.INC);
        officeWeekWorkingHours.setSingleAction(187, Action.INC);
        officeWeekWorkingHours.setSingleAction(190, Action.INC);
        officeWeekWorkingHours.setSingleAction(191, Action.INC);
        officeWeekWorkingHours.setSingleAction(192, Action.INC);
        officeWeekWorkingHours.setSingleAction(193, Action.INC);
        officeWeekWorkingHours.setSingleAction(194, Action.INC);
        
        //Saturday
        officeWeekWorkingHours.setSingleAction(197, Action.INC);
        // Together with the call at 197 just above, this block adds six runs of five, 197–201
        // through 232–236. Like every other run here, they sit at residues 1 to 5 modulo 7, giving
        // 30 more slots.
        officeWeekWorkingHours.setSingleAction(198, Action.INC);
        officeWeekWorkingHours.setSingleAction(199, Action.INC);
        officeWeekWorkingHours.setSingleAction(200, Action.INC);
        officeWeekWorkingHours.setSingleAction(201, Action.INC);
        officeWeekWorkingHours.setSingleAction(204, Action.INC);
        officeWeekWorkingHours.setSingleAction(205, Action.INC);
        officeWeekWorkingHours.setSingleAction(206, Action.INC);
        officeWeekWorkingHours.setSingleAction(207, Action.INC);
        officeWeekWorkingHours.setSingleAction(208, Action.INC);
        officeWeekWorkingHours.setSingleAction(211, Action.INC);
        officeWeekWorkingHours.setSingleAction(212, Action.INC);
        officeWeekWorkingHours.setSingleAction(213, Action.INC);
        officeWeekWorkingHours.setSingleAction(214, Action.INC);
        officeWeekWorkingHours.setSingleAction(215, Action.INC);
        officeWeekWorkingHours.setSingleAction(218, Action.INC);
        officeWeekWorkingHours.setSingleAction(219, Action.INC);
        officeWeekWorkingHours.setSingleAction(220, Action.INC);
        officeWeekWorkingHours.setSingleAction(221, Action.INC);
        officeWeekWorkingHours.setSingleAction(222, Action.INC);
        officeWeekWorkingHours.setSingleAction(225, Action.INC);
        officeWeekWorkingHours.setSingleAction(226, Action.INC);
        officeWeekWorkingHours.setSingleAction(227, Action.INC);
        officeWeekWorkingHours.setSingleAction(228, Action.INC);
        officeWeekWorkingHours.setSingleAction(229, Action.INC);
        officeWeekWorkingHours.setSingleAction(232, Action.INC);
        officeWeekWorkingHours.setSingleAction(233, Action.INC);
        officeWeekWorkingHours.setSingleAction(234, Action.INC);
        officeWeekWorkingHours.setSingleAction(235, Action.INC);
        officeWeekWorkingHours.setSingleAction(236, Action.INC);
        //Sunday
        officeWeekWorkingHours.setSingleAction(239, Action.INC);
        // This repeats the store template's block from 239 to 292. The office template totals 50 +
        // 30 + 40 = 120 INC slots. The two WEEK templates differ only between indexes 146 and 237.
        officeWeekWorkingHours.setSingleAction(240, Action.INC);
        officeWeekWorkingHours.setSingleAction(241, Action.INC);
        officeWeekWorkingHours.setSingleAction(242, Action.INC);
        officeWeekWorkingHours.setSingleAction(243, Action.INC);
        officeWeekWorkingHours.setSingleAction(246, Action.INC);
        officeWeekWorkingHours.setSingleAction(247, Action.INC);
        officeWeekWorkingHours.setSingleAction(248, Action.INC);
        officeWeekWorkingHours.setSingleAction(249, Action.INC);
        officeWeekWorkingHours.setSingleAction(250, Action.INC);
        officeWeekWorkingHours.setSingleAction(253, Action.INC);
        officeWeekWorkingHours.setSingleAction(254, Action.INC);
        officeWeekWorkingHours.setSingleAction(255, Action.INC);
        officeWeekWorkingHours.setSingleAction(256, Action.INC);
        officeWeekWorkingHours.setSingleAction(257, Action.INC);
        officeWeekWorkingHours.setSingleAction(260, Action.INC);
        officeWeekWorkingHours.setSingleAction(261, Action.INC);
        officeWeekWorkingHours.setSingleAction(262, Action.INC);
        officeWeekWorkingHours.setSingleAction(263, Action.INC);
        officeWeekWorkingHours.setSingleAction(264, Action.INC);
        officeWeekWorkingHours.setSingleAction(267, Action.INC);
        officeWeekWorkingHours.setSingleAction(268, Action.INC);
        officeWeekWorkingHours.setSingleAction(269, Action.INC);
        officeWeekWorkingHours.setSingleAction(270, Action.INC);
        officeWeekWorkingHours.setSingleAction(271, Action.INC);
        officeWeekWorkingHours.setSingleAction(274, Action.INC);
        officeWeekWorkingHours.setSingleAction(275, Action.INC);
        officeWeekWorkingHours.setSingleAction(276, Action.INC);
        officeWeekWorkingHours.setSingleAction(277, Action.INC);
        officeWeekWorkingHours.setSingleAction(278, Action.INC);
        officeWeekWorkingHours.setSingleAction(281, Action.INC);
        officeWeekWorkingHours.setSingleAction(282, Action.INC);
        officeWeekWorkingHours.setSingleAction(283, Action.INC);
        officeWeekWorkingHours.setSingleAction(284, Action.INC);
        officeWeekWorkingHours.setSingleAction(285, Action.INC);
        officeWeekWorkingHours.setSingleAction(288, Action.INC);
        officeWeekWorkingHours.setSingleAction(289, Action.INC);
        officeWeekWorkingHours.setSingleAction(290, Action.INC);
        officeWeekWorkingHours.setSingleAction(291, Action.INC);
        officeWeekWorkingHours.setSingleAction(292, Action.INC);

        //##################[Day Hours]########################
        Template dailyNonSleepHours = new Template(ActionAffects.DAY, "Daily Non-Sleep hours", -1);
        // The DAY templates use the same clear-then-set approach. Any index above 47 or below 18
        // stays NOT_INC in this template.
        for(int i=0;i<dailyNonSleepHours.actions().length;i++){
        	dailyNonSleepHours.setSingleAction(i, Action.NOT_INC);
        }
        // Sets two runs, 18–28 (11 slots) and 34–47 (14 slots), for 25 INC slots in all. The gap
        // from 29 to 33 remains NOT_INC.
        dailyNonSleepHours.setSingleAction(18, Action.INC);
        dailyNonSleepHours.setSingleAction(19, Action.INC);
        dailyNonSleepHours.setSingleAction(20, Action.INC);
        dailyNonSleepHours.setSingleAction(21, Action.INC);
        dailyNonSleepHours.setSingleAction(22, Action.INC);
        dailyNonSleepHours.setSingleAction(23, Action.INC);
        dailyNonSleepHours.setSingleAction(24, Action.INC);
        dailyNonSleepHours.setSingleAction(25, Action.INC);
        dailyNonSleepHours.setSingleAction(26, Action.INC);
        dailyNonSleepHours.setSingleAction(27, Action.INC);
        dailyNonSleepHours.setSingleAction(28, Action.INC);
        dailyNonSleepHours.setSingleAction(34, Action.INC);
        dailyNonSleepHours.setSingleAction(35, Action.INC);
        dailyNonSleepHours.setSingleAction(36, Action.INC);
        dailyNonSleepHours.setSingleAction(37, Action.INC);
        dailyNonSleepHours.setSingleAction(38, Action.INC);
        dailyNonSleepHours.setSingleAction(39, Action.INC);
        dailyNonSleepHours.setSingleAction(40, Action.INC);
        dailyNonSleepHours.setSingleAction(41, Action.INC);
        dailyNonSleepHours.setSingleAction(42, Action.INC);
        dailyNonSleepHours.setSingleAction(43, Action.INC);
        dailyNonSleepHours.setSingleAction(44, Action.INC);
        dailyNonSleepHours.setSingleAction(45, Action.INC);
        dailyNonSleepHours.setSingleAction(46, Action.INC);
        dailyNonSleepHours.setSingleAction(47, Action.INC);

        Template dailylunchHours = new Template(ActionAffects.DAY, "Daily Lunch hours", -1);
        for(int i=0;i<dailylunchHours.actions().length;i++){
        	dailylunchHours.setSingleAction(i, Action.NOT_INC);
        }
        // The four slots 26, 27, 36 and 37 all lie inside the non-sleep runs 18–28 and 34–47. So
        // every INC slot in this template is also INC in the non-sleep template.
        dailylunchHours.setSingleAction(26, Action.INC);
        dailylunchHours.setSingleAction(27, Action.INC);
        dailylunchHours.setSingleAction(36, Action.INC);
        dailylunchHours.setSingleAction(37, Action.INC);

        Template allDay = new Template(ActionAffects.DAY, "All Day", -1);
        // No clearing loop is needed here, because every slot is set to INC directly whatever its
        // starting value.
        for(int i=0;i<allDay.actions().length;i++){
            allDay.setSingleAction(i, Action.INC);
        }

        //##################[Month working Days]########################
        Template firsttendays = new Template(ActionAffects.MONTH, "First ten days", -1);
        // The MONTH templates split indexes by the fixed bounds 10 and 20, not by the array
        // length. This makes the three templates disjoint, and together they mark every index INC
        // exactly once: 0–9, 10–19, and 20 onward.
        for(int i=0;i<firsttendays.actions().length;i++){
            // With n slots, this first template gets min(n, 10) INC slots. For example, n = 31
            // gives 10, and n = 8 would give 8.
            if(i<10)
                firsttendays.setSingleAction(i, Action.INC);
            else
                firsttendays.setSingleAction(i, Action.NOT_INC);
        }

        Template sectendays = new Template(ActionAffects.MONTH, "Middle ten days", -1);
        for(int i=0;i<sectendays.actions().length;i++){
            // Both bounds are needed. Dropping i < 20 would make this template overlap the last
            // one from index 20 up.
            if(i>=10 && i<20)
                sectendays.setSingleAction(i, Action.INC);
            else
                sectendays.setSingleAction(i, Action.NOT_INC);
        }
        Template thirdtendays = new Template(ActionAffects.MONTH, "Last ten days", -1);
        for(int i=0;i<thirdtendays.actions().length;i++){
            // The upper part is open-ended: with n slots it gets n − 20 INC slots. For example, n
            // = 31 gives 11 and n = 28 gives 8. If n were 20 or less, this template would have no
            // INC slot at all.
            if(i>=20)
                thirdtendays.setSingleAction(i, Action.INC);
            else
                thirdtendays.setSingleAction(i, Action.NOT_INC);
        }

        // Every position from 0 to 7 is assigned here, so no entry of the returned array is left
        // null.
        retVal[0] = weekWorkingHours;
        retVal[1] = officeWeekWorkingHours;
        retVal[2] = dailyNonSleepHours;
        retVal[3] = dailylunchHours;
        retVal[4] = allDay;
        retVal[5] = firsttendays;
        retVal[6] = sectendays;
        retVal[7] = thirdtendays;
        return retVal;
    }
}
