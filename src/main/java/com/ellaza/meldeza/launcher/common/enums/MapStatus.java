package com.ellaza.meldeza.launcher.common.enums;

/** The map and navigation events that NaviManager hands to its observers. */
public enum MapStatus {
    cancleColloct, cancleSet, centerChang, checkNewTmcRoute, checkNextPoi, checkNextRoute, checkPoiList, checkPrePoi,
    checkPreRoute, checkRouteDetail, clossEpidemic, deletRoute, destArrived, epidemicData, exitCheckRoute,
    firstLocation, gpsConnected, gpsDisConnected, heading, leftDisplayBoardChang, loaded, lockMap, mapDayNightChang,
    mapModeChang, naviCloseMap, naviDataChange, naviLaneClose, naviLaneShow, naviSeting, naviToCom, naviToHome,
    newTmcRoute, onAnnotationClicked, onLongPressDown, onPoiClicked, onSurfaceChanged, outCallNearBySearch,
    planRouteCom, planRouteHome, reRouted, resumeNavi, routeDetail, routeSeting, routeTmcUpdated, routed, selectRoute,
    setCom, setFav, setHome, skimRoute, smoothTracking, startNavi, startSimNavi, stopSimNavi, tmcChang, touchMap,
    wxGroupNavi, zoomChang, zoomChangByButton
}
