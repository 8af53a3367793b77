/*
 * Maps each routing maneuver to Android resource ids: a default, a dark and a small drawable plus
 * two string ids, fixed for each enum constant. Callers turn a maneuver name into a constant with
 * getAction, which prefixes "action_" and falls back to action_unknown, then read ids through the
 * getters. The small image is resolved lazily by a helper owned by each constant. That helper
 * tries to open the resource once with the Resources passed on the first call, caches the outcome,
 * and falls back to the default image if that attempt fails. Because enum constants are
 * singletons, that cache is shared by every caller of a given constant.
 */
package com.amazon.geo.client.maps.routing;

import android.content.res.Resources;

import java.io.InputStream;

import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Represents a routing instruction. Each action contains a resource to be rendered to indicate driving
 * instructions and a verbose description to give context.
 */
public enum RouteAction {
    /**
     * Arguments follow the constructor's order: default image, dark image, small image, content
     * description string, short description string. Swapping, say, the small image and a string id
     * still compiles because all are ints, so keep this order in every new constant. The name
     * after "action_" is the exact, case-sensitive text getAction accepts, so renaming a constant
     * changes which input strings resolve to it.
     */
    action_depart(R.drawable.route_icon_depart,
            R.drawable.route_icon_depart_dark,
            R.drawable.route_icon_depart_small,
            R.string.cd_routing_action_depart,
            R.string.routing_action_depart_title),
    action_arrive(R.drawable.route_icon_arrive,
            R.drawable.route_icon_arrive_dark,
            R.drawable.route_icon_arrive_small,
            R.string.cd_routing_action_arrive,
            R.string.routing_action_arrive_title),
    action_arriveLeft(R.drawable.route_icon_arrive_left,
            R.drawable.route_icon_arrive_left_dark,
            R.drawable.route_icon_arrive_left_small,
            R.string.cd_routing_action_arriveLeft,
            R.string.routing_action_arriveLeft_title),
    action_arriveRight(R.drawable.route_icon_arrive_right,
            R.drawable.route_icon_arrive_right_dark,
            R.drawable.route_icon_arrive_right_small,
            R.string.cd_routing_action_arriveRight,
            R.string.routing_action_arriveRight_title),
    /**
     * action_uTurn and action_leftUTurn below share the same three u_turn drawables and differ
     * only in their strings, so their icons look identical.
     */
    action_uTurn(R.drawable.route_icon_u_turn,
            R.drawable.route_icon_u_turn_dark,
            R.drawable.route_icon_u_turn_small,
            R.string.cd_routing_action_uTurn,
            R.string.routing_action_uTurn_title),
    action_leftUTurn(R.drawable.route_icon_u_turn,
            R.drawable.route_icon_u_turn_dark,
            R.drawable.route_icon_u_turn_small,
            R.string.cd_routing_action_leftUTurn,
            R.string.routing_action_leftUTurn_title),
    action_sharpLeftTurn(R.drawable.route_icon_sharp_left,
            R.drawable.route_icon_sharp_left_dark,
            R.drawable.route_icon_sharp_left_small,
            R.string.cd_routing_action_sharpLeftTurn,
            R.string.routing_action_sharpLeftTurn_title),
    action_leftTurn(R.drawable.route_icon_turn_left,
            R.drawable.route_icon_turn_left_dark,
            R.drawable.route_icon_turn_left_small,
            R.string.cd_routing_action_leftTurn,
            R.string.routing_action_leftTurn_title),
    action_slightLeftTurn(R.drawable.route_icon_slight_left,
            R.drawable.route_icon_slight_left_dark,
            R.drawable.route_icon_slight_left_small,
            R.string.cd_routing_action_slightLeftTurn,
            R.string.routing_action_slightLeftTurn_title),
    /**
     * These go_straight drawables are also used by action_crossBridge, action_enterRamp,
     * action_exitRamp, action_continueOnFoot, action_goTo and action_enterTunnel, so changing the
     * drawables changes the icon of all of them.
     */
    action_continue(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_continue,
            R.string.routing_action_continue_title),
    action_slightRightTurn(R.drawable.route_icon_slight_right,
            R.drawable.route_icon_slight_right_dark,
            R.drawable.route_icon_slight_right_small,
            R.string.cd_routing_action_slightRightTurn,
            R.string.routing_action_slightRightTurn_title),
    action_rightTurn(R.drawable.route_icon_turn_right,
            R.drawable.route_icon_turn_right_dark,
            R.drawable.route_icon_turn_right_small,
            R.string.cd_routing_action_rightTurn,
            R.string.routing_action_rightTurn_title),
    action_sharpRightTurn(R.drawable.route_icon_sharp_right,
            R.drawable.route_icon_sharp_right_dark,
            R.drawable.route_icon_sharp_right_small,
            R.string.cd_routing_action_sharpRightTurn,
            R.string.routing_action_sharpRightTurn_title),
    /**
     * Unlike the two constants above, the right U-turn has its own u_turn_right drawables.
     */
    action_rightUTurn(R.drawable.route_icon_u_turn_right,
            R.drawable.route_icon_u_turn_right_dark,
            R.drawable.route_icon_u_turn_right_small,
            R.string.cd_routing_action_rightUTurn,
            R.string.routing_action_rightUTurn_title),
    action_leftExit(R.drawable.route_icon_exit_left,
            R.drawable.route_icon_exit_left_dark,
            R.drawable.route_icon_exit_left_small,
            R.string.cd_routing_action_leftExit,
            R.string.routing_action_leftExit_title),
    action_rightExit(R.drawable.route_icon_exit_right,
            R.drawable.route_icon_exit_right_dark,
            R.drawable.route_icon_exit_right_small,
            R.string.cd_routing_action_rightExit,
            R.string.routing_action_rightExit_title),
    action_leftRamp(R.drawable.route_icon_ramp_left,
            R.drawable.route_icon_ramp_left_dark,
            R.drawable.route_icon_ramp_left_small,
            R.string.cd_routing_action_leftRamp,
            R.string.routing_action_leftRamp_title),
    action_rightRamp(R.drawable.route_icon_ramp_right,
            R.drawable.route_icon_ramp_right_dark,
            R.drawable.route_icon_ramp_right_small,
            R.string.cd_routing_action_rightRamp,
            R.string.routing_action_rightRamp_title),
    action_leftFork(R.drawable.route_icon_fork_left,
            R.drawable.route_icon_fork_left_dark,
            R.drawable.route_icon_fork_left_small,
            R.string.cd_routing_action_leftFork,
            R.string.routing_action_leftFork_title),
    action_middleFork(R.drawable.route_icon_fork_middle,
            R.drawable.route_icon_fork_middle_dark,
            R.drawable.route_icon_fork_middle_small,
            R.string.cd_routing_action_middleFork,
            R.string.routing_action_middleFork_title),
    action_rightFork(R.drawable.route_icon_fork_right,
            R.drawable.route_icon_fork_right_dark,
            R.drawable.route_icon_fork_right_small,
            R.string.cd_routing_action_rightFork,
            R.string.routing_action_rightFork_title),
    action_leftMerge(R.drawable.route_icon_shift_left,
            R.drawable.route_icon_shift_left_dark,
            R.drawable.route_icon_shift_left_small,
            R.string.cd_routing_action_leftMerge,
            R.string.routing_action_leftMerge_title),
    action_rightMerge(R.drawable.route_icon_shift_right,
            R.drawable.route_icon_shift_right_dark,
            R.drawable.route_icon_shift_right_small,
            R.string.cd_routing_action_rightMerge,
            R.string.routing_action_rightMerge_title),
    action_nameChange(R.drawable.route_icon_street_name_change,
            R.drawable.route_icon_street_name_change_dark,
            R.drawable.route_icon_street_name_change_small,
            R.string.cd_routing_action_nameChange,
            R.string.routing_action_nameChange_title),
    action_trafficCircle(R.drawable.route_icon_traffic_circle,
            R.drawable.route_icon_traffic_circle_dark,
            R.drawable.route_icon_traffic_circle_small,
            R.string.cd_routing_action_trafficCircle,
            R.string.routing_action_trafficCircle_title),
    action_ferry(R.drawable.route_icon_ferry,
            R.drawable.route_icon_ferry_dark,
            R.drawable.route_icon_ferry_small,
            R.string.cd_routing_action_ferry,
            R.string.routing_action_ferry_title),
    /**
     * Left and right roundabout exits run from 1 to 12, each numbered constant pointing at the
     * matching e<N> drawables. A name such as "leftRoundaboutExit13" has no constant, so getAction
     * returns action_unknown for it.
     */
    action_leftRoundaboutExit1(R.drawable.route_icon_roundabout_left_e1,
            R.drawable.route_icon_roundabout_left_e1_dark,
            R.drawable.route_icon_roundabout_left_e1_small,
            R.string.cd_routing_action_leftRoundaboutExit1,
            R.string.routing_action_leftRoundaboutExit1_title),
    action_leftRoundaboutExit2(R.drawable.route_icon_roundabout_left_e2,
            R.drawable.route_icon_roundabout_left_e2_dark,
            R.drawable.route_icon_roundabout_left_e2_small,
            R.string.cd_routing_action_leftRoundaboutExit2,
            R.string.routing_action_leftRoundaboutExit2_title),
    action_leftRoundaboutExit3(R.drawable.route_icon_roundabout_left_e3,
            R.drawable.route_icon_roundabout_left_e3_dark,
            R.drawable.route_icon_roundabout_left_e3_small,
            R.string.cd_routing_action_leftRoundaboutExit3,
            R.string.routing_action_leftRoundaboutExit3_title),
    action_leftRoundaboutExit4(R.drawable.route_icon_roundabout_left_e4,
            R.drawable.route_icon_roundabout_left_e4_dark,
            R.drawable.route_icon_roundabout_left_e4_small,
            R.string.cd_routing_action_leftRoundaboutExit4,
            R.string.routing_action_leftRoundaboutExit4_title),
    action_leftRoundaboutExit5(R.drawable.route_icon_roundabout_left_e5,
            R.drawable.route_icon_roundabout_left_e5_dark,
            R.drawable.route_icon_roundabout_left_e5_small,
            R.string.cd_routing_action_leftRoundaboutExit5,
            R.string.routing_action_leftRoundaboutExit5_title),
    action_leftRoundaboutExit6(R.drawable.route_icon_roundabout_left_e6,
            R.drawable.route_icon_roundabout_left_e6_dark,
            R.drawable.route_icon_roundabout_left_e6_small,
            R.string.cd_routing_action_leftRoundaboutExit6,
            R.string.routing_action_leftRoundaboutExit6_title),
    action_leftRoundaboutExit7(R.drawable.route_icon_roundabout_left_e7,
            R.drawable.route_icon_roundabout_left_e7_dark,
            R.drawable.route_icon_roundabout_left_e7_small,
            R.string.cd_routing_action_leftRoundaboutExit7,
            R.string.routing_action_leftRoundaboutExit7_title),
    action_leftRoundaboutExit8(R.drawable.route_icon_roundabout_left_e8,
            R.drawable.route_icon_roundabout_left_e8_dark,
            R.drawable.route_icon_roundabout_left_e8_small,
            R.string.cd_routing_action_leftRoundaboutExit8,
            R.string.routing_action_leftRoundaboutExit8_title),
    action_leftRoundaboutExit9(R.drawable.route_icon_roundabout_left_e9,
            R.drawable.route_icon_roundabout_left_e9_dark,
            R.drawable.route_icon_roundabout_left_e9_small,
            R.string.cd_routing_action_leftRoundaboutExit9,
            R.string.routing_action_leftRoundaboutExit9_title),
    action_leftRoundaboutExit10(R.drawable.route_icon_roundabout_left_e10,
            R.drawable.route_icon_roundabout_left_e10_dark,
            R.drawable.route_icon_roundabout_left_e10_small,
            R.string.cd_routing_action_leftRoundaboutExit10,
            R.string.routing_action_leftRoundaboutExit10_title),
    action_leftRoundaboutExit11(R.drawable.route_icon_roundabout_left_e11,
            R.drawable.route_icon_roundabout_left_e11_dark,
            R.drawable.route_icon_roundabout_left_e11_small,
            R.string.cd_routing_action_leftRoundaboutExit11,
            R.string.routing_action_leftRoundaboutExit11_title),
    action_leftRoundaboutExit12(R.drawable.route_icon_roundabout_left_e12,
            R.drawable.route_icon_roundabout_left_e12_dark,
            R.drawable.route_icon_roundabout_left_e12_small,
            R.string.cd_routing_action_leftRoundaboutExit12,
            R.string.routing_action_leftRoundaboutExit12_title),
    action_rightRoundaboutExit1(R.drawable.route_icon_roundabout_right_e1,
            R.drawable.route_icon_roundabout_right_e1_dark,
            R.drawable.route_icon_roundabout_right_e1_small,
            R.string.cd_routing_action_rightRoundaboutExit1,
            R.string.routing_action_rightRoundaboutExit1_title),
    action_rightRoundaboutExit2(R.drawable.route_icon_roundabout_right_e2,
            R.drawable.route_icon_roundabout_right_e2_dark,
            R.drawable.route_icon_roundabout_right_e2_small,
            R.string.cd_routing_action_rightRoundaboutExit2,
            R.string.routing_action_rightRoundaboutExit2_title),
    action_rightRoundaboutExit3(R.drawable.route_icon_roundabout_right_e3,
            R.drawable.route_icon_roundabout_right_e3_dark,
            R.drawable.route_icon_roundabout_right_e3_small,
            R.string.cd_routing_action_rightRoundaboutExit3,
            R.string.routing_action_rightRoundaboutExit3_title),
    action_rightRoundaboutExit4(R.drawable.route_icon_roundabout_right_e4,
            R.drawable.route_icon_roundabout_right_e4_dark,
            R.drawable.route_icon_roundabout_right_e4_small,
            R.string.cd_routing_action_rightRoundaboutExit4,
            R.string.routing_action_rightRoundaboutExit4_title),
    action_rightRoundaboutExit5(R.drawable.route_icon_roundabout_right_e5,
            R.drawable.route_icon_roundabout_right_e5_dark,
            R.drawable.route_icon_roundabout_right_e5_small,
            R.string.cd_routing_action_rightRoundaboutExit5,
            R.string.routing_action_rightRoundaboutExit5_title),
    action_rightRoundaboutExit6(R.drawable.route_icon_roundabout_right_e6,
            R.drawable.route_icon_roundabout_right_e6_dark,
            R.drawable.route_icon_roundabout_right_e6_small,
            R.string.cd_routing_action_rightRoundaboutExit6,
            R.string.routing_action_rightRoundaboutExit6_title),
    action_rightRoundaboutExit7(R.drawable.route_icon_roundabout_right_e7,
            R.drawable.route_icon_roundabout_right_e7_dark,
            R.drawable.route_icon_roundabout_right_e7_small,
            R.string.cd_routing_action_rightRoundaboutExit7,
            R.string.routing_action_rightRoundaboutExit7_title),
    action_rightRoundaboutExit8(R.drawable.route_icon_roundabout_right_e8,
            R.drawable.route_icon_roundabout_right_e8_dark,
            R.drawable.route_icon_roundabout_right_e8_small,
            R.string.cd_routing_action_rightRoundaboutExit8,
            R.string.routing_action_rightRoundaboutExit8_title),
    action_rightRoundaboutExit9(R.drawable.route_icon_roundabout_right_e9,
            R.drawable.route_icon_roundabout_right_e9_dark,
            R.drawable.route_icon_roundabout_right_e9_small,
            R.string.cd_routing_action_rightRoundaboutExit9,
            R.string.routing_action_rightRoundaboutExit9_title),
    action_rightRoundaboutExit10(R.drawable.route_icon_roundabout_right_e10,
            R.drawable.route_icon_roundabout_right_e10_dark,
            R.drawable.route_icon_roundabout_right_e10_small,
            R.string.cd_routing_action_rightRoundaboutExit10,
            R.string.routing_action_rightRoundaboutExit10_title),
    action_rightRoundaboutExit11(R.drawable.route_icon_roundabout_right_e11,
            R.drawable.route_icon_roundabout_right_e11_dark,
            R.drawable.route_icon_roundabout_right_e11_small,
            R.string.cd_routing_action_rightRoundaboutExit11,
            R.string.routing_action_rightRoundaboutExit11_title),
    action_rightRoundaboutExit12(R.drawable.route_icon_roundabout_right_e12,
            R.drawable.route_icon_roundabout_right_e12_dark,
            R.drawable.route_icon_roundabout_right_e12_small,
            R.string.cd_routing_action_rightRoundaboutExit12,
            R.string.routing_action_rightRoundaboutExit12_title),
    action_rightRoundaboutPass(R.drawable.route_icon_roundabout_right_pass,
            R.drawable.route_icon_roundabout_right_pass_dark,
            R.drawable.route_icon_roundabout_right_pass_small,
            R.string.cd_routing_action_rightRoundaboutPass,
            R.string.routing_action_rightRoundaboutPass_title),
    /**
     * The Enter variants use the enter_roundabout drawables rather than the roundabout_<side> ones
     * used by the numbered exits and the Pass variants.
     */
    action_rightRoundaboutEnter(R.drawable.route_icon_enter_roundabout_right,
            R.drawable.route_icon_enter_roundabout_right_dark,
            R.drawable.route_icon_enter_roundabout_right_small,
            R.string.cd_routing_action_rightRoundaboutEnter,
            R.string.routing_action_rightRoundaboutEnter_title),
    action_leftRoundaboutPass(R.drawable.route_icon_roundabout_left_pass,
            R.drawable.route_icon_roundabout_left_pass_dark,
            R.drawable.route_icon_roundabout_left_pass_small,
            R.string.cd_routing_action_leftRoundaboutPass,
            R.string.routing_action_leftRoundaboutPass_title),
    action_leftRoundaboutEnter(R.drawable.route_icon_enter_roundabout_left,
            R.drawable.route_icon_enter_roundabout_left_dark,
            R.drawable.route_icon_enter_roundabout_left_small,
            R.string.cd_routing_action_leftRoundaboutEnter,
            R.string.routing_action_leftRoundaboutEnter_title),
    /**
     * The bridge variants borrow turn icons: straight for this one, and slight_left and
     * slight_right for the side variants, the same pattern the tunnel constants use. Only the
     * strings identify a bridge.
     */
    action_crossBridge(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_crossBridge,
            R.string.routing_action_crossBridge_title),
    action_leftCrossBridge(R.drawable.route_icon_slight_left,
            R.drawable.route_icon_slight_left_dark,
            R.drawable.route_icon_slight_left_small,
            R.string.cd_routing_action_leftCrossBridge,
            R.string.routing_action_leftCrossBridge_title),
    action_rightCrossBridge(R.drawable.route_icon_slight_right,
            R.drawable.route_icon_slight_right_dark,
            R.drawable.route_icon_slight_right_small,
            R.string.cd_routing_action_rightCrossBridge,
            R.string.routing_action_rightCrossBridge_title),
    /**
     * Passes the same drawable as both default and dark image, as do action_leave and
     * action_unknown, so getDarkImageId returns the default drawable for these three.
     */
    action_calculatingRoute(R.drawable.route_icon_step_calculating_route,
            R.drawable.route_icon_step_calculating_route,
            R.drawable.route_icon_step_calculating_route_small,
            R.string.cd_routing_action_calculatingRoute,
            R.string.routing_action_calculatingRoute_title),
    action_enterRamp(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_enterRamp,
            R.string.routing_action_enterRamp_title),
    action_exitRamp(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_exitRamp,
            R.string.routing_action_exitRamp_title),
    action_continueOnFoot(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_continueOnFoot,
            R.string.routing_action_continueOnFoot_title),
    action_goTo(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_goTo,
            R.string.routing_action_goTo_title),
    action_enterTunnel(R.drawable.route_icon_go_straight,
            R.drawable.route_icon_go_straight_dark,
            R.drawable.route_icon_go_straight_small,
            R.string.cd_routing_action_enterTunnel,
            R.string.routing_action_enterTunnel_title),
    action_leftEnterTunnel(R.drawable.route_icon_slight_left,
            R.drawable.route_icon_slight_left_dark,
            R.drawable.route_icon_slight_left_small,
            R.string.cd_routing_action_leftEnterTunnel,
            R.string.routing_action_leftEnterTunnel_title),
    action_rightEnterTunnel(R.drawable.route_icon_slight_right,
            R.drawable.route_icon_slight_right_dark,
            R.drawable.route_icon_slight_right_small,
            R.string.cd_routing_action_rightEnterTunnel,
            R.string.routing_action_rightEnterTunnel_title),
    /**
     * action_enter reuses the depart drawables, and action_leave reuses the step_unknown drawables
     * of action_unknown. Their icons therefore match those constants while their strings differ.
     */
    action_enter(R.drawable.route_icon_depart,
            R.drawable.route_icon_depart_dark,
            R.drawable.route_icon_depart_small,
            R.string.cd_routing_action_enter,
            R.string.routing_action_enter_title),
    action_leave(R.drawable.route_icon_step_unknown,
            R.drawable.route_icon_step_unknown,
            R.drawable.route_icon_step_unknown_small,
            R.string.cd_routing_action_leave,
            R.string.routing_action_leave_title),
    action_bus(R.drawable.route_icon_step_bus,
            R.drawable.route_icon_step_bus_dark,
            R.drawable.route_icon_step_bus_small,
            R.string.cd_routing_action_bus,
            R.string.routing_action_bus_title),
    /**
     * getAction returns this constant for any name it cannot resolve, so its resources must exist
     * for every build. It is also reached directly with the name "unknown", and in that case
     * nothing is logged.
     */
    action_unknown(R.drawable.route_icon_step_unknown,
            R.drawable.route_icon_step_unknown,
            R.drawable.route_icon_step_unknown_small,
            R.string.cd_routing_action_unknown,
            R.string.routing_action_unknown_title),
    action_escalator(R.drawable.route_icon_escalator,
            R.drawable.route_icon_escalator_dark,
            R.drawable.route_icon_escalator_small,
            R.string.cd_routing_action_escalator,
            R.string.routing_action_escalator_title),
    action_leftEscalator(R.drawable.route_icon_escalator_left,
            R.drawable.route_icon_escalator_left_dark,
            R.drawable.route_icon_escalator_left_small,
            R.string.cd_routing_action_leftEscalator,
            R.string.routing_action_leftEscalator_title),
    action_rightEscalator(R.drawable.route_icon_escalator_right,
            R.drawable.route_icon_escalator_right_dark,
            R.drawable.route_icon_escalator_right_small,
            R.string.cd_routing_action_rightEscalator,
            R.string.routing_action_rightEscalator_title),
    action_stairs(R.drawable.route_icon_stairs,
            R.drawable.route_icon_stairs_dark,
            R.drawable.route_icon_stairs_small,
            R.string.cd_routing_action_stairs,
            R.string.routing_action_stairs_title),
    action_leftStairs(R.drawable.route_icon_stairs_left,
            R.drawable.route_icon_stairs_left_dark,
            R.drawable.route_icon_stairs_left_small,
            R.string.cd_routing_action_leftStairs,
            R.string.routing_action_leftStairs_title),
    /**
     * The semicolon after this last constant ends the constant list; a new constant goes before
     * it, separated by a comma.
     */
    action_rightStairs(R.drawable.route_icon_stairs_right,
            R.drawable.route_icon_stairs_right_dark,
            R.drawable.route_icon_stairs_right_small,
            R.string.cd_routing_action_rightStairs,
            R.string.routing_action_rightStairs_title);

    /**
     * Log tag, used only by getAction when a name cannot be resolved.
     */
    private static final String TAG = RouteAction.class.getSimpleName();

    /**
     * Default drawable id. It is also the fallback that SmallImageIdGetter returns when the small
     * drawable cannot be opened.
     */
    private final int mImageId;
    /**
     * Dark drawable id, returned exactly as given to the constructor, with no fallback or
     * existence check.
     */
    private final int mDarkImageId;
    private final int mContentDescriptionId;
    private final int mShortDescriptionId;
    /**
     * Small drawable id as declared. It is read only by SmallImageIdGetter, and callers may
     * receive mImageId instead if opening this resource fails.
     */
    private final int mSmallImageId;
    /**
     * Created by a field initializer, which runs before the constructor body assigns the id
     * fields. This works only because the helper reads mSmallImageId and mImageId from this
     * constant lazily in get(), not when the helper is built. Each constant owns its own helper
     * and therefore its own cache.
     */
    private final SmallImageIdGetter mSmallImageIdGetter = new SmallImageIdGetter(this);

    /**
     * Returns the action that matches the supplied name, or {@link #action_unknown} if none matches.
     *
     * @param messageID
     *            The name of the route action, without the "action_" prefix.
     */
    public static RouteAction getAction(final String messageID) {
        // valueOf throws IllegalArgumentException when no constant has the built name. Catching it
        // turns every unrecognised name into action_unknown instead of an exception for the
        // caller.
        try {
            // Example: "leftTurn" becomes "action_leftTurn" and returns action_leftTurn. Matching
            // is exact and case-sensitive, so "LeftTurn" does not match, and neither does an
            // already prefixed "action_leftTurn", which becomes "action_action_leftTurn". A null
            // messageID is concatenated as the text "null", which matches no constant, so it also
            // ends in the catch block.
            return RouteAction.valueOf("action_" + messageID);
        } catch (IllegalArgumentException e) {
            // Logs the rejected name together with the exception before falling back, so
            // unrecognised names show up in the log rather than being mapped silently.
            MapsLog.wtf(TAG, "unknown action:" + messageID, e);
            // Returning a constant rather than null lets callers read resource ids from the result
            // without a null check.
            return action_unknown;
        }
    }

    /**
     * Enum constructors are implicitly private. The parameters arrive in the order of each
     * constant's argument list, which differs from the field declaration order, so the assignments
     * below are matched by name, not by position.
     */
    private RouteAction(final int imageId, final int darkImageId, final int smallImageId,
            final int contentDescriptionId, final int shortDescriptionId) {
        mImageId = imageId;
        mDarkImageId = darkImageId;
        mSmallImageId = smallImageId;
        mContentDescriptionId = contentDescriptionId;
        mShortDescriptionId = shortDescriptionId;
    }

    /**
     * Gets the default resource id for the image representative of the routing instruction.
     *
     * @return The id of the resource representing the routing instruction.
     */
    public int getImageId() {
        return mImageId;
    }

    /**
     * Gets the resource id for the dark variant of the image representative of the routing instruction.
     *
     * @return The id of the resource representing the routing instruction.
     */
    public int getDarkImageId() {
        return mDarkImageId;
    }

    /**
     * Gets the resource id for the small image representative of the routing instruction, falling back to the
     * default image if the small one cannot be opened.
     *
     * @param resources
     *            The resources to check.
     * @return The id of the small image version of the resource representing the routing instruction.
     */
    public int getSmallImageId(final Resources resources) {
        // Delegates to this constant's helper. The Resources argument is used only on the first
        // call for this constant; later calls return the cached id whatever Resources they pass.
        return mSmallImageIdGetter.get(resources);
    }

    /**
     * Gets the resource id for the verbose (content description) string representative of the routing instruction.
     *
     * @return The id of the resource representing the verbose routing instruction.
     */
    public int getContentDescriptionId() {
        // String resource id for the fourth constructor argument, returned unchanged; the caller
        // resolves it against its own Resources.
        return mContentDescriptionId;
    }

    /**
     * Gets the resource id for the short description string representative of the routing instruction.
     *
     * @return The id of the resource representing the short description routing instruction.
     */
    public int getShortDescriptionId() {
        return mShortDescriptionId;
    }

    /**
     * Decides lazily, once per constant, whether the small drawable can be opened, and caches the
     * id to use. As a non-static inner class it also holds an implicit reference to the enclosing
     * constant, in addition to mRouteAction.
     */
    private class SmallImageIdGetter {
        /**
         * Cached result; null means it has not been resolved yet. Once set it is never cleared, so
         * it keeps holding either the small id or the default id for as long as the constant
         * exists.
         */
        Integer mSmallImageId;
        /**
         * The constant whose ids are checked. It is the same object as the enclosing instance,
         * because the field initializer passes this.
         */
        private final RouteAction mRouteAction;

        /**
         * Stores only the reference. No resource access happens here, because the id fields of
         * routeAction are not yet assigned when this constructor runs.
         */
        public SmallImageIdGetter(final RouteAction routeAction) {
            mRouteAction = routeAction;
        }

        /**
         * On the first call it opens the resource, caches the result and returns it. Later calls
         * skip straight to the return and unbox the cached Integer without touching resources.
         */
        public int get(final Resources resources) {
            if (mSmallImageId == null) {
                try {
                    // openRawResource throws Resources.NotFoundException when the id has no
                    // resource, and that lands in the catch block below. Success shows the small
                    // drawable can be opened from these Resources.
                    final InputStream stream = resources.openRawResource(mRouteAction.mSmallImageId);
                    // Only a non-null stream counts as success. A null stream leaves the cache
                    // empty, so the default image is chosen below.
                    if (stream != null) {
                        // The id is cached before close(). If close() then throws, the exception
                        // is swallowed but the small id stays cached.
                        mSmallImageId = mRouteAction.mSmallImageId;
                        // The stream is opened only to test that the resource exists and is closed
                        // right away; its content is never read.
                        stream.close();
                    }
                } catch (Exception e) {
                    // Swallow if resources.openRawResource fails.
                }
                // Reached both when opening the resource threw and when it returned null; in
                // either case the default image stands in. Example: if the small drawable of
                // action_ferry cannot be opened, getSmallImageId returns the same id as getImageId
                // from then on.
                if (mSmallImageId == null) {
                    mSmallImageId = mRouteAction.mImageId;
                }
            }
            // Unboxing cannot hit null here, because on the first call at least one of the two
            // assignments above has run, and later calls find the value already set.
            return mSmallImageId;
        }
    }
};
