package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.CompositeTileManager.CompositeTileManagerException;
import com.jalteren.sdk.CompositeTileManager.CompositeTileMetadataOptions;
import com.jalteren.sdk.CompositeTileManager.CompositeTileOptions;
import com.jalteren.sdk.TileManager.TileManagerException;
import com.jalteren.sdk.TileManager.TileOptions;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;

public class MapImagesTest extends GatewayTestBase {

    static class Metadata extends Outcome<CompositeTileMetadata>
            implements CompositeTileManager.ICompositeTileMetadataListener {
    }

    static BufferedImage fetchImage(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The content type is checked as image/png before ImageIO decodes the stream.
        assertEquals("image/png", connection.getContentType());
        return ImageIO.read(connection.getInputStream());
    }

    @Test
    public void compositeMetadataForARouteAndABoxAndItsImages() throws Exception {
        signIn();
        gateway.addIncident(IncidentsManager.INCIDENT_TYPE_HAZARD, 2, 47.65, -122.295, "Debris");
        CompositeTileManager manager = JalterenCore.getCompositeTileManager();

        Metadata route = new Metadata();
        // Start and end share a longitude, and one alternate is allowed, so two routes and two
        // images are expected. The first image belongs to the first route, and the hazard seeded
        // near 47.65 lies close enough to be listed.
        manager.getMetadata(new CompositeTileMetadataOptions(new GeoPoint(47.6, -122.3), new GeoPoint(47.7, -122.3))
                .setWidth(320).setHeight(240).setMaxAlternateRoutes(1), route);
        CompositeTileMetadata withRoute = route.await();
        assertEquals(2, withRoute.getRoutes().size());
        assertEquals(2, withRoute.getImages().size());
        assertEquals(withRoute.getRoutes().get(0).getId(), withRoute.getImages().get(0).getRouteId());
        assertEquals(1, withRoute.getIncidents().size());

        Metadata box = new Metadata();
        // A box query returns null routes rather than an empty list, and a single image. The
        // hazard at 47.65 lies north of the box's 47.62 edge, so no incident is listed.
        manager.getMetadata(new CompositeTileMetadataOptions(new GeoPoint(47.6, -122.3),
                new BoundingBox(new GeoPoint(47.55, -122.4), new GeoPoint(47.62, -122.2))), box);
        CompositeTileMetadata inBox = box.await();
        assertNull(inBox.getRoutes());
        assertEquals(1, inBox.getImages().size());
        assertTrue(inBox.getIncidents().isEmpty());

        CompositeTileMetadata.ImageInfo info = withRoute.getImages().get(0);
        // The image key from the metadata is turned into a URL locally, and the image is expected
        // at the 320 by 240 size that was asked for.
        BufferedImage image = fetchImage(manager.getUrl(new CompositeTileOptions(info.getImageKey())));
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
    }

    @Test
    public void tileUrlsByEachFormAreAnsweredWithTiles() throws Exception {
        signIn();
        TileManager tiles = JalterenCore.getTileManager();
        // The key has one digit per zoom level, so level 12 gives 12 digits. A point 0.001 south
        // and east of the returned corner maps back to the same key, so the corner is treated as
        // the tile's north-west corner.
        String quadKey = TileManager.geoPointToQuadKey(new GeoPoint(47.6, -122.3), 12);
        assertEquals(12, quadKey.length());
        GeoPoint corner = TileManager.quadKeyToGeoPoint(quadKey);
        assertEquals(quadKey, TileManager.geoPointToQuadKey(new GeoPoint(corner.getLatitude() - 0.001,
                corner.getLongitude() + 0.001), 12));

        String byXyz = tiles.getTileUrl(656, 1430, 12);
        // The URL for x 656, y 1430 at zoom 12 carries the quad key of 47.6, -122.3, so that
        // x/y/zoom names the tile holding this point; without options a tile is 256 pixels wide.
        assertTrue(byXyz.contains("quadkey=" + TileManager.geoPointToQuadKey(new GeoPoint(47.6, -122.3), 12)));
        assertEquals(256, fetchImage(byXyz).getWidth());
        // Width and height in TileOptions override the 256 pixel default, giving 128 by 64.
        TileOptions small = new TileOptions(12).setWidth(128).setHeight(64);
        BufferedImage bySquare = fetchImage(tiles.getTileUrl(new GeoPoint(47.6, -122.4), new GeoPoint(47.7, -122.3), small));
        assertEquals(128, bySquare.getWidth());
        assertEquals(64, bySquare.getHeight());
        // The form taking a point, a zoom and two further numbers, and the quad-key form, are only
        // required to return an image that decodes.
        assertNotNull(fetchImage(tiles.getTileUrl(new GeoPoint(47.6, -122.3), 12, 2, 3, small)));
        assertNotNull(fetchImage(tiles.getTileUrl(quadKey, small)));
    }

    @Test
    public void copiedTileOptionsKeepAnUnsetCoverage() {
        // The copy constructor keeps an unset coverage as NO_VALUE rather than filling in a
        // default, and it carries both opacity and a coverage that was set.
        TileOptions copy = new TileOptions(new TileOptions(10).setOpacity(50));
        assertEquals(TileOptions.NO_VALUE, copy.getCoverage());
        assertEquals(50, copy.getOpacity());
        assertEquals(TileManager.TILE_COVERAGE_HISTORICAL,
                new TileOptions(new TileOptions().setCoverage(TileManager.TILE_COVERAGE_HISTORICAL)).getCoverage());
    }

    @Test
    public void optionsAreCheckedBeforeSending() {
        // Width 20, quality 101, an empty image key and opacity 101 are each refused. Tile x 8 is
        // refused at zoom 3, which has only 8 columns, 0 to 7, and the digit 4 is refused because
        // quad-key digits run from 0 to 3.
        SavedPlacesTest.assertRefused(CompositeTileManagerException.INVALID_WIDTH,
                () -> new CompositeTileMetadataOptions(new GeoPoint(47, -122), new GeoPoint(48, -122)).setWidth(20));
        SavedPlacesTest.assertRefused(CompositeTileManagerException.INVALID_QUALITY,
                () -> new CompositeTileMetadataOptions(new GeoPoint(47, -122), new GeoPoint(48, -122)).setQuality(101));
        SavedPlacesTest.assertRefused(CompositeTileManagerException.INVALID_IMAGE_KEY, () -> new CompositeTileOptions(""));
        SavedPlacesTest.assertRefused(TileManagerException.INVALID_TILE_X,
                () -> JalterenCore.getTileManager().getTileUrl(8, 0, 3));
        SavedPlacesTest.assertRefused(TileManagerException.INVALID_OPACITY, () -> new TileOptions().setOpacity(101));
        SavedPlacesTest.assertRefused(TileManagerException.INVALID_QUADKEY_SEQUENCE, () -> TileManager.quadKeyToGeoPoint("0124"));
    }
}
