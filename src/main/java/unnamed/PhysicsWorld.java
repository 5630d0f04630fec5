/*
 * Holds the bodies, the contact constraints between them and the contact listeners, and finds
 * which pairs of bodies touch. advance adds dt to accumulatedTime and passes the world, its bodies
 * and dt to the QuadTree's visitLeaves. collide takes a list of bodies and dt, tests each pair,
 * keeps one ContactConstraint per touching pair in contacts and applies the game's touch rule
 * through GameState. It also drops the constraint of any pair that no longer touches. wakeBody and
 * sleepBody set a body's active flag and move it into or out of the body container.
 */
package unnamed;

public class PhysicsWorld {

    public BodyContainer bodies;   // Bodies inside the container are identified by their index.
    public ContactList contacts;  //Constraints inside the container are identified by their indices.
    /**
     * Receives this world from advance, so the world never walks its own bodies in that step.
     */
    public QuadTree quadTree;
    public EventList events;    // List of event listeners.
    /**
     * Running sum of every dt passed to advance; notifyContact stamps each new impulse event with
     * it.
     */
    public float accumulatedTime;

    public PhysicsWorld(QuadTree quadTree) {
        this.bodies = new BodyContainer(); 
        this.contacts = new ContactList();   
        this.events = new EventList();
        this.quadTree = quadTree;
    }

    /**
     * Advances the world by dt seconds.
     * @param dt Time to advance the world. A discrete step is taken.
     */
    public final void advance(float dt) {
        accumulatedTime += dt;
        quadTree.visitLeaves(this, this.bodies, dt);
    }

    /**
     * Resets the status of the world: clears bodies and contacts.
     */
    public void reset() {
        // Only bodies and contacts are cleared; the listeners in events and accumulatedTime keep
        // their values, and GameWorld.reset also clears its joints.
        bodies.clear();
        contacts.clear();
    }

    /**
     * Awakes a body.
     * @param body The body to awake.
     */
    public void wakeBody(Body body) {
        // GameWorld.removeSleepingContacts drops any contact whose body has active set to false,
        // so this flag decides whether a body's contacts survive a step.
        body.active = true;
        bodies.add(body);
    }

    /**
     * Sleeps a body.
     * @param body The body to sleep.
     */
    public void sleepBody(Body body) {
        // GameWorld.sleepBody removes the contacts that involve the body before it reaches this.
        body.active = false;
        bodies.remove(body);
    }

    /**
     * Creates an impulse event for a new contact and visits the registered events.
     * 
     * @param bodyA First body of the contact.
     * @param bodyB Second body of the contact.
     * @param point Position of the contact point.
     * @param normal Normal of the contact point.
     * @param depth Depth of the contact point.
     */
    private final void notifyContact(Body bodyA, Body bodyB, Vec2 point, Vec2 normal, float depth) {
        // With no listeners registered it returns before any event object is built.
        if (events.size == 0) {
            return;
        }
        new ImpulseEvent(accumulatedTime, bodyA, bodyB, point, normal, depth);
        for (int i = 0; i < events.size; i++) {
            events.get(i);
        }
    }

    /**
     * Tests each unordered pair of bodyList once, because j starts at i + 1; 4 bodies give at most
     * 6 pairs.
     */
    public final void collide(BodyContainer bodyList, float dt) {
        Body a, b;
        ContactConstraint newContact;
        ContactConstraint existingContact;
        Contact contact;
        
        //flag
        int flag = 0;
        // Set when the touch rule fails; the inner break only leaves the j loop, and this flag
        // then ends the i loop, so no more pairs are tested in that call.
        boolean stop = false;

        for (int i = 0; i < bodyList.size(); i++) {
            // Frozen or collision-disabled bodies are skipped, whichever side of the pair they are
            // on.
            if ((a = bodyList.get(i)).isFrozen() || a.collisionDisabled) {
                continue;
            }

            for (int j = i + 1; j < bodyList.size(); j++) {
                if ((b = bodyList.get(j)).isFrozen() || b.collisionDisabled) {
                    continue;
                }

                // Bodies that share any group bit never collide: masks 1 and 3 share bit 1 and are
                // skipped, while masks 1 and 2 are tested.
                if ((a.groupMask & b.groupMask) != 0) {
                    continue;
                }

                // Only a's exclusion list is checked, and a is always the lower index of the pair.
                if (a.excludedBodies.contains(b)) {
                    continue;
                }

                // Two bodies with zero inverse mass cannot move, so no constraint is built for
                // them.
                if (a.invMass == 0.0f && b.invMass == 0.0f) {
                    continue;
                }

                // Uses a constraint from ObjectPool for the pair when one is available, otherwise
                // allocates one.
                if ((newContact = ObjectPool.obtainContact(a, b)) == null) {
                    newContact = new ContactConstraint(a, b);
                }

                // The extent overlap is the cheap test; evaluate runs only when it passes, and a
                // pointCount above zero marks the pair as touching.
                if (a.shape.getExtent().overlaps(a.position.x, a.position.y, b.shape.getExtent(), b.position.x, b.position.y)) {
                    newContact.evaluate(dt);

                    if (newContact.pointCount > 0) {
                        //--- new state physic ---------					

                        if (GameState.touchRuleActive) {
                            // Touch rule, traced from touchCount 0: if a is a touch source and b
                            // is untouched, b is marked touched and touchCount becomes 1, and a
                            // second untouched body that meets a source then fails the rule. A
                            // non-source a fails it when a is already touched and b is not a
                            // source, or when b is touched. The same checks then run with a and b
                            // swapped.
                            if (a.touchSource) {
                                if (!b.touched) {
                                    if (GameState.touchCount != 0) {
                                        // The failure is reported once and the rule is switched
                                        // off, so later calls skip this block until
                                        // touchRuleActive is set again.
                                        GameState.failTouchRule();
                                        GameState.touchRuleActive = false;
                                        stop = true;
                                        break;
                                    }
                                    b.touched = true;
                                    GameState.touchCount++;
                                }
                            } else if ((a.touched && !b.touchSource) || b.touched) {
                                GameState.failTouchRule();
                                GameState.touchRuleActive = false;
                                stop = true;
                                break;
                            }

                            if (b.touchSource) {
                                if (!a.touched) {
                                    if (GameState.touchCount != 0) {
                                        GameState.failTouchRule();
                                        GameState.touchRuleActive = false;
                                        stop = true;
                                        break;
                                    }
                                    a.touched = true;
                                    GameState.touchCount++;
                                }
                            } else if ((b.touched && !a.touchSource) || a.touched) {
                                GameState.failTouchRule();
                                GameState.touchRuleActive = false;
                                stop = true;
                                break;
                            }
                        }

                        //update
                        a.touch(b);
                        b.touch(a);
                        flag = 0;
                        // Scans touchedBodies with equals, so a body already recorded is not
                        // marked twice.
                        for (int l = 0; l < GameState.touchedBodies.size; l++) {
                            if (b.equals(GameState.touchedBodies.get(l))) {
                                flag = 1;
                                break;
                            }
                        }

                        if (flag == 0) {
                            //add to hero touch.
                            for (int k = 0; k < 5; k++) {
                                if (!GameState.touchMarks[k].active) {
                                    GameState.touchMarks[k].active = true;
                                    GameState.touchMarks[k].x = (int) b.position.x;
                                    GameState.touchMarks[k].y = (int) b.position.y;
                                    GameState.touchedBodies.add(b);
                                    break;
                                }
                            }
                        }

                        // Both bodies get a velocity limit of (100, 1000) on every step in which
                        // they touch.
                        a.setVelocityLimit(new Vec2(100.0f, 1000.0f));
                        b.setVelocityLimit(new Vec2(100.0f, 1000.0f));
                        //-----------------------------------------------------

                        if (contacts.contains(newContact)) {
                            // A matching stored constraint keeps its place in the list and only
                            // takes the new points, and the fresh object goes back to the pool.
                            int indexLocation = contacts.indexOf(newContact);
                            existingContact = contacts.get(indexLocation);
                            existingContact.setPoints(newContact.points, newContact.pointCount);

                            ObjectPool.releaseContact(newContact);
                        } else {
                            // A new pair reports its first contact point to the listeners before
                            // the constraint is added and activated.
                            contact = newContact.getPoint(0);
                            notifyContact(a, b, contact.position, contact.normal, contact.depth);
                            contacts.add(newContact);
                            newContact.activate();
                        }

                        // Skips the release and removal below, which run only for pairs that
                        // failed the overlap test or produced no points.
                        continue;
                    }
                }

                // Returns the probe to the pool and removes the matching entry from contacts,
                // which is how a pair that stopped touching loses its stored constraint.
                ObjectPool.releaseContact(newContact);
                contacts.remove(newContact);
            }

            if (stop) {
                break;
            }

        }
    }
}
