package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.common.R;

/**
 * Utility class for the creation of UX-visible routing assets such as images.
 */
public class RouteUtil {

	/**
	 * Retrieves the proper small transit type icon based on the specified line
	 * type.
	 * 
	 * @param lineType
	 *            The transit line type as retrieved by the routing service.
	 * @return The small transit type icon as a drawable resource id.
	 */
	public static int getPTSmallTransitModeIcon(
			final PublicTransitLineType lineType) {
		int iconResId;
		// A null line type gets the walk icon instead of throwing, so a segment with no line type
		// is drawn as walking.
		if (lineType == null) {
			iconResId = R.drawable.routing_schematic_icon_walk;
		} else {
			switch (lineType) {
			case busExpress:
			case busIntercity:
			case busPublic:
			case busTouristic:
				iconResId = R.drawable.routing_schematic_icon_bus;
				break;

			case monoRail:
			case railLight:
			case railMetro:
			case railMetroRegional:
			case railRegional:
			case trainHighSpeed:
			case trainIntercity:
			case trainRegional:
				iconResId = R.drawable.routing_schematic_icon_train;
				break;

			case aerial:
				iconResId = R.drawable.routing_schematic_icon_aerial;
				break;

			case inclined:
				iconResId = R.drawable.routing_schematic_icon_incline;
				break;

			case water:
				iconResId = R.drawable.routing_schematic_icon_water;
				break;

			// privateService has no icon of its own and shares the bus icon.
			case privateService:
				iconResId = R.drawable.routing_schematic_icon_bus;
				break;

			// Any constant not listed above, including ones added to PublicTransitLineType later,
			// falls back to the bus icon.
			default:
				iconResId = R.drawable.routing_schematic_icon_bus;
				break;
			}
		}
		return iconResId;
	}

	/**
	 * Retrieves the proper medium transit type icon based on the specified line
	 * type.
	 * 
	 * @param lineType
	 *            The transit line type as retrieved by the routing service.
	 * @return The medium transit type icon as a drawable resource id.
	 */
	public static int getPTMediumTransitModeIcon(
			final PublicTransitLineType lineType) {
		int iconResId;

		// Same mapping as getPTSmallTransitModeIcon with the label-sized assets. Keep the two
		// switches in step; water maps to the ferry asset here.
		if (lineType == null) {
			iconResId = R.drawable.transit_route_label_icon_walk;
		} else {
			switch (lineType) {
			case busExpress:
			case busIntercity:
			case busPublic:
			case busTouristic:
				iconResId = R.drawable.transit_route_label_icon_bus;
				break;

			case monoRail:
			case railLight:
			case railMetro:
			case railMetroRegional:
			case railRegional:
			case trainHighSpeed:
			case trainIntercity:
			case trainRegional:
				iconResId = R.drawable.transit_route_label_icon_train;
				break;

			case aerial:
				iconResId = R.drawable.transit_route_label_icon_aerial;
				break;

			case inclined:
				iconResId = R.drawable.transit_route_label_icon_incline;
				break;

			case water:
				iconResId = R.drawable.transit_route_label_icon_ferry;
				break;

			case privateService:
				iconResId = R.drawable.transit_route_label_icon_bus;
				break;

			default:
				iconResId = R.drawable.transit_route_label_icon_bus;
				break;
			}
		}

		return iconResId;

	}

}
