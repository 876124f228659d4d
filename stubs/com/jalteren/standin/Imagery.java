/*
 * Part of the stand-in gateway (see StandInGateway): a plain stand-in for the map image services.
 * Composite image data names the images for a view (the viewport, or the box around the routes
 * between start and destination), with the routes and incidents in it; the
 * images themselves, and traffic tiles, are PNGs of the requested size in one plain colour.
 */
package com.jalteren.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Imagery {
    private static final Color COMPOSITE_COLOUR = new Color(0xE8, 0xE4, 0xD8);
    private static final Color TILE_COLOUR = new Color(0x3C, 0xB3, 0x71);

    private final StandInGateway gateway;
    private final Incidents incidents;
    private final Routing routing;
    private final Map<String, int[]> imageSizes = new ConcurrentHashMap<String, int[]>();

    Imagery(StandInGateway gateway, Incidents incidents, Routing routing) {
        this.gateway = gateway;
        this.incidents = incidents;
        this.routing = routing;
        gateway.on("GetCompositeImageData", false, false, this::compositeData);
        gateway.on("GetImage", false, false, call -> {
            int[] size = imageSizes.get(call.required("imagekey"));
            if (size == null) {
                throw new StandInGateway.Refusal(StandInGateway.NOT_FOUND, "Unknown image key");
            }
            return png(size[0], size[1], COMPOSITE_COLOUR);
        });
        gateway.on("Mobile.Tile", false, false, call -> png((int) call.number("width", 256),
                (int) call.number("height", 256), TILE_COLOUR));
    }

    private Object compositeData(StandInGateway.Call call) throws StandInGateway.Refusal {
        int width = (int) call.number("width", 256);
        int height = (int) call.number("height", 256);
        double[] box;
        List<Routing.PlannedRoute> routes = new ArrayList<Routing.PlannedRoute>();
        if (call.optional("viewport") != null) {
            String[] corners = call.optional("viewport").split(",");
            double[] corner1 = Geo.point(corners[0] + "," + corners[1]);
            double[] corner2 = Geo.point(corners[2] + "," + corners[3]);
            box = new double[] {corner1[0], corner1[1], corner2[0], corner2[1]};
        } else {
            List<double[]> stops = new ArrayList<double[]>();
            stops.add(Geo.point(call.required("location")));
            stops.add(Geo.point(call.required("destination")));
            routes = routing.plan(stops, (int) call.number("maxalternates", 0));
            box = new double[] {90, 180, -90, -180};
            for (Routing.PlannedRoute route : routes) {
                for (double[] point : route.points) {
                    box = new double[] {Math.min(box[0], point[0]), Math.min(box[1], point[1]),
                            Math.max(box[2], point[0]), Math.max(box[3], point[1])};
                }
            }
        }

        List<Object> images = new ArrayList<Object>();
        List<Object> routeList = new ArrayList<Object>();
        if (routes.isEmpty()) {
            images.add(image(width, height, null));
        }
        for (Routing.PlannedRoute route : routes) {
            images.add(image(width, height, String.valueOf(route.id)));
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            List<Long> ids = new ArrayList<Long>();
            for (Incidents.Incident incident : route.incidents) {
                ids.add(incident.id);
            }
            Map<String, Object> summary = new LinkedHashMap<String, Object>();
            summary.put("Text", String.format("%.1f km", route.distanceKm));
            json.put("Id", String.valueOf(route.id));
            json.put("Summary", summary);
            json.put("TravelTimeMinutes", route.uncongestedMinutes() + route.delayMinutes());
            json.put("TotalDistance", route.distanceKm);
            json.put("Incidents", ids);
            routeList.add(json);
        }

        List<Object> inView = new ArrayList<Object>();
        double[] center = {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2};
        double reachKm = Geo.distanceKm(box[0], box[1], box[2], box[3]) / 2;
        for (Incidents.Incident incident : incidents.near(center[0], center[1], reachKm)) {
            if (incident.latitude >= Math.min(box[0], box[2]) && incident.latitude <= Math.max(box[0], box[2])
                    && incident.longitude >= Math.min(box[1], box[3]) && incident.longitude <= Math.max(box[1], box[3])) {
                inView.add(incident.toJson());
            }
        }

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("StatusId", 0);
        result.put("Images", images);
        if (!routeList.isEmpty()) {
            Map<String, Object> trip = new LinkedHashMap<String, Object>();
            trip.put("Id", UUID.randomUUID().toString());
            trip.put("Routes", routeList);
            result.put("Trip", trip);
        }
        result.put("Incidents", inView);
        return result;
    }

    private Map<String, Object> image(int width, int height, String routeId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        imageSizes.put(key, new int[] {width, height});
        Map<String, Object> image = new LinkedHashMap<String, Object>();
        image.put("ImageKey", key);
        image.put("Url", gateway.endpoint("svc/CompositeTiles/GetImage?imagekey=" + key));
        image.put("Width", width);
        image.put("Height", height);
        if (routeId != null) {
            image.put("RouteId", routeId);
        }
        return image;
    }

    private static StandInGateway.Image png(int width, int height, Color colour) throws StandInGateway.Refusal {
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_PARAMETER, "Invalid image size");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StandInGateway.Image(out.toByteArray());
    }
}
