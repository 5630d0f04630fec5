/*
 * Builds small worlds by hand and runs them through repeated step() calls or one collide() call.
 * It checks where bodies settle, which GameState flags the touch rule sets, and what a single
 * collision routine, a contact refresh and polygon set-up produce. GameState's fields are static
 * and outlive each test, hence the reset before every one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Body;
import unnamed.Box;
import unnamed.Circle;
import unnamed.Contact;
import unnamed.ContactId;
import unnamed.ContactConstraint;
import unnamed.Edge;
import unnamed.GameState;
import unnamed.GameWorld;
import unnamed.LineBoxCollision;
import unnamed.Polygon;
import unnamed.QuadTree;
import unnamed.Shape;
import unnamed.Vec2;

/**
 * The physics engine through GameWorld.step(), in mode 1 with no carried piece, as the game runs it.
 */
public class EngineTest {
    @Before
    public void noCarriedPiece() {
        GameState.mode = 1;
        GameState.heroIndex = -1;
        GameState.touchRuleActive = false;
        GameState.failed = false;
        GameState.touchCount = 0;
    }

    /**
     * Tests pass mass 0 for the bodies they treat as static ground or walls.
     */
    private static Body body(Shape shape, float mass, float x, float y, float rotation) {
        Body body = new Body(shape, mass);
        body.place(x, y, rotation);
        return body;
    }

    private static GameWorld world(QuadTree tree, Body... bodies) {
        // Gravity (0, 30) points to larger y: a box dropped at y 150 onto ground at y 200 rests at
        // 190, half its height above it.
        GameWorld world = new GameWorld(new Vec2(0, 30), 10, tree);
        for (Body body : bodies) {
            world.bodies.add(body);
        }
        return world;
    }

    private static void steps(GameWorld world, int count) {
        for (int i = 0; i < count; i++) {
            world.step();
        }
    }

    @Test
    public void boxDroppedOnAStaticEdgeComesToRestAndStays() {
        Body box = body(new Box(20, 20), 1, 100, 150, 0);
        // Placed at (0, 200), the edge from x 0 to 200 is a level ground line at y 200 under the
        // box's centre x 100.
        GameWorld world = world(new QuadTree(10, 4), body(new Edge(new Vec2(), new Vec2(200, 0)), 0, 0, 200, 0), box);
        steps(world, 600);
        assertEquals(190, box.position.y, 0.6f);
        steps(world, 600);
        assertEquals(190, box.position.y, 0.6f);
        assertEquals(100, box.position.x, 0.1f);
        assertEquals(0, box.rotation, 0.01f);
    }

    @Test
    public void boxesStackOnAStaticBoxInASubdividedTree() {
        Body box = body(new Box(20, 20), 1, 100, 150, 0);
        Body top = body(new Box(20, 20), 1, 104, 120, 0);
        Body far = body(new Box(20, 20), 0, -300, 400, 0);
        // The static box's top lies at 200 - 10 = 190, so box rests at 180 and top, 20 higher, at
        // 160, keeping its 4-unit shift to the right.
        GameWorld world = world(new QuadTree(1, 4), body(new Box(100, 20), 0, 100, 200, 0), box, top, far);
        steps(world, 900);
        assertEquals(180, box.position.y, 0.6f);
        assertEquals(160, top.position.y, 1.2f);
        assertEquals(104, top.position.x, 0.5f);
    }

    @Test
    public void ballLetGoOnASlantedEdgeRollsDownAlongIt() {
        // Placed at (0, 100), the edge is the line y = 100 + x / 2; at x 20 it lies at y 110, so
        // the ball starts about 10.7 from it and first falls onto it.
        Body ball = body(new Circle(5), 1, 20, 98, 0);
        GameWorld world = world(new QuadTree(10, 4), body(new Edge(new Vec2(), new Vec2(100, 50)), 0, 0, 100, 0), ball);
        steps(world, 120);
        assertTrue(ball.position.x > 30);
        assertTrue(ball.angularVelocity > 0);
        // distance from the edge's line: the ball lies on it, neither sunk nor bounced off
        float distance = (ball.position.y - 100 - ball.position.x / 2) * -2 / (float) Math.sqrt(5);
        assertEquals(5, distance, 0.6f);
    }

    @Test
    public void ballAndBoxPassThroughEachOther() {
        // With gravity off, 60 steps carry the ball at velocity 120 from x 60 to 180, right
        // through the static box at x 100, leaving no stored contact.
        Body ball = body(new Circle(5), 1, 60, 100, 0);
        ball.gravity = false;
        ball.velocity.x = 120;
        GameWorld world = world(new QuadTree(10, 4), body(new Box(20, 20), 0, 100, 100, 0), ball);
        steps(world, 60);
        assertEquals(180, ball.position.x, 1f);
        assertEquals(0, world.getContacts().size());
    }

    @Test
    public void touchSourceMayTouchOneBodyOnly() {
        GameState.touchRuleActive = true;
        // The hero reaches down to y 101, 1 past the tops at 100 of both boxes below, and its span
        // x 90 to 110 overlaps left's 75 to 95 and right's 105 to 125.
        Body hero = body(new Box(20, 10), 1, 100, 96, 0);
        hero.touchSource = true;
        Body left = body(new Box(20, 20), 0, 85, 110, 0);
        Body right = body(new Box(20, 20), 0, 115, 110, 0);
        GameWorld one = world(new QuadTree(10, 4), left, hero);
        one.collide(one.bodies, 1 / 60f);
        assertFalse(GameState.failed);
        assertEquals(1, GameState.touchCount);
        assertTrue(left.touched);

        // GameState and left.touched carry over from the first world; adding right makes the hero
        // touch a second body, which fails the rule and switches it off.
        GameWorld two = world(new QuadTree(10, 4), right, hero, left);
        two.collide(two.bodies, 1 / 60f);
        assertTrue(GameState.failed);
        assertFalse(GameState.touchRuleActive);
    }

    @Test
    public void touchedBodyMeetingAnotherBodyFailsTheRule() {
        GameState.touchRuleActive = true;
        Body ground = body(new Edge(new Vec2(), new Vec2(200, 0)), 0, 0, 200, 0);
        ground.touched = true;
        // The box reaches y 200.2, 0.2 into the ground, which was marked touched beforehand.
        GameWorld world = world(new QuadTree(10, 4), ground, body(new Box(20, 20), 1, 100, 190.2f, 0));
        world.collide(world.bodies, 1 / 60f);
        assertTrue(GameState.failed);
    }

    @Test
    public void boxCornerPressedOntoASegmentEndTakesTheDepthOfTheNearerSide() {
        // A box turned 45 degrees hangs over the segment's start, which lies 1.14 inside its lower right side.
        Body line = body(new Edge(new Vec2(), new Vec2(100, 0)), 0, 0, 100, 0);
        Body box = body(new Box(20, 20), 1, -3, 90, (float) (Math.PI / 4));
        Contact[] contacts = {new Contact(), new Contact(), new Contact()};
        // collide fills the given contacts and returns how many it used, here one of three.
        assertEquals(1, new LineBoxCollision().collide(contacts, line, box));
        assertEquals(-1.142f, contacts[0].depth, 0.01f);
        assertEquals(0, contacts[0].position.x, 0.001f);
        // Normal y -1 points to smaller y, out of the segment, and the point sits at its start x
        // 0.
        assertEquals(-1, contacts[0].normal.y, 0.001f);
    }

    @Test
    public void refreshedPointsKeepTheImpulseOfTheirFeatureOnly() {
        ContactConstraint pair = new ContactConstraint(new Body(new Box(2, 2), 1), new Body(new Box(2, 2), 1));
        Contact[] first = {new Contact(), new Contact()};
        first[0].id = new ContactId(1);
        first[1].id = new ContactId(2);
        pair.setPoints(first, 2);
        pair.points[0].normalImpulse = 5;
        pair.points[1].normalImpulse = 7;
        Contact[] next = {new Contact(), new Contact()};
        next[0].id = new ContactId(2);
        next[1].id = new ContactId(3);
        // Slot 0 now holds id 2 and keeps its 7; new id 3 starts from 0 and id 1's 5 is dropped.
        pair.setPoints(next, 2);
        assertEquals(7, pair.points[0].normalImpulse, 0f);
        assertEquals(0, pair.points[1].normalImpulse, 0f);
    }

    @Test
    public void polygonCentroidIsTheSameForEitherVertexOrder() {
        Vec2[] square = {new Vec2(0, 0), new Vec2(2, 0), new Vec2(2, 2), new Vec2(0, 2)};
        // The reversed order winds the other way; area must still be 4 and the centroid (1, 1).
        Vec2[] reversed = {square[3], square[2], square[1], square[0]};
        for (Vec2[] vertices : new Vec2[][] {square, reversed}) {
            Polygon polygon = new Polygon(vertices);
            assertEquals(1, polygon.centroid.x, 0.001f);
            assertEquals(1, polygon.centroid.y, 0.001f);
            assertEquals(4, polygon.area, 0.001f);
        }
    }
}
