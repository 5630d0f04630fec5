package unnamed;

/**
 * A GameWorld represents a set of fixed and moving bodies in the space.
 * Basically, a GameWorld contains: 1) bodies, 2) persistent contact
 * constraints that are invoked between bodies, and 3) constraints defined
 * between two bodies, that act on their linear and angular velocities to
 * maintain some conditions over the bodies in the world.
 *
 */
public final strictfp class GameWorld extends PhysicsWorld {

    private JointList joints;

    // Parameters:    
    private Vec2 gravity;           // The gravity vector: defines a constant field of forces over the bodies.
    private int iterations;         // The number of iterations in the contact solver.     
    private float relaxation;       // The relaxation factor passed to the contact constraints.
    private boolean warmStarting;   // Causes persistent contacts to keep their state between simulation steps.
    private float anchorX;          // The coordinate X for placing bodies that awake from sleeping state.
    private float anchorY;          // The coordinate Y for placing bodies that awake from sleeping state. 
    private float anchorAngle;      // The angle for placing bodies that awake from sleeping state.

    private EventList pendingEvents;

    /**
     * Builds an empty GameWorld, specifying the gravity of the space and the
     * number of iterations of its constraint solver.
     * @param gravity The vector that defines the gravity of the world. It
     * usually points down the Y-axis.
     * @param iterations The number of iterations of the constraint solver.
     * @param quadTree The structure that visits the bodies on each advance.
     */
    public GameWorld(Vec2 gravity, int iterations, QuadTree quadTree) {
        super(quadTree);

        // Initialize the physic world:
        this.joints = new JointList();

        // Initialize default constraint solver parameters:
        this.gravity = new Vec2(0, 0);
        this.relaxation = 1.0f;
        this.warmStarting = false;

        // Assign the initialization parameters:
        this.gravity = gravity;
        this.iterations = iterations;

        this.pendingEvents = new EventList();
    }

    /**
     * Modifies the gravity vector.
     * @param x The new X component of the gravity, defined per time unit
     * @param y The new Y component of the gravity, defined per time unit
     */
    public final void setGravity(float x, float y) {
        // This writes into the Vec2 passed to the constructor, because that object is stored
        // rather than copied.
        this.gravity.x = x;
        this.gravity.y = y;
    }

    /**
     * Returns the list of contact constraints at the moment.
     * @return The list of contact constraints present at the moment in the
     * world.
     */
    public final ContactList getContacts() {
        return this.contacts;
    }

    /**
     * Removes all contacts of an specific body.
     * @param body Contacts involving this body will be removed.
     */
    private void removeContactsOf(Body body) {
        // Step back after a removal so the entry that moves into slot i is also checked.
        ObjectPool.beginRemoval();
        for (int i = 0; i < this.contacts.size(); i++) {
            if (this.contacts.get(i).involves(body)) {
                this.contacts.remove(this.contacts.get(i));
                i--;
            }
        }
    }

    /**
     * Erases all bodies, contacts and joints in the world.
     */
    public final void reset() {
        super.reset();
        this.joints.clear();
    }

    /**
     * Advances the world by one fixed step of 1/60 seconds.
     */
    public final void step() {
        // 0.016666668f is 1/60 as a float.
        this.simulate(0.016666668f);
    }

    /**
     * Updates the state of the world. After this stage, the bodies of the bodies
     * can be safely altered.
     * @param dt The time to advance (for the simulation).
     */
    private void simulate(float dt) {
        Body body;
        ContactConstraint contact;
        Joint joint;
        Vec2 tempVec;
        int i, j;
        // A zero or negative dt gives 0 instead of dividing by zero. With dt 1/60 the value is 60.
        float wInv = (dt > 0.0f ? 1.0f / dt : 0.0f);

        for(i = 0; i < bodies.size(); i++)
            for(j = 0; j<pendingEvents.size; j++){
            pendingEvents.get(j);
            bodies.get(i);
        }

        // Reset the cached state of bodies and joints when warm starting.
        if (warmStarting) {
            // Reset the bodies:
            for (i = 0; i < this.bodies.size(); i++) {
                body = this.bodies.get(i);
                body.resetImpulses();
            }

            // Reset the constraint bodies:
            for (i = 0; i < this.joints.size(); i++) {
                joint = this.joints.get(i);
                joint.getBodyA().setResolved(false);
                joint.getBodyB().setResolved(false);
            }
        }

        this.updateWorld(dt);

        // Apply forces, gravity and damping to the velocities of the dynamic
        // bodies, skipping warm-started bodies while warm starting.

        if ((tempVec = ObjectPool.obtain(null)) == null) {
            tempVec = new Vec2(0.0f, 0.0f);
        }
        for (i = 0; i < this.bodies.size(); i++) {
            body = this.bodies.get(i);

            // Zero inverse mass marks a static body. It gets no forces here and is not moved
            // below.
            if (body.invMass == 0.0f) {
                continue;
            }
            if (body.isWarmStarted() && warmStarting) {
                continue;
            }

            // Calculate the next velocity:
            tempVec.x = body.force.x;
            tempVec.y = body.force.y;

            tempVec.scale(body.invMass);
            if (body.usesGravity()) {
                tempVec.add(gravity);
            }
            tempVec.scale(dt);

            // Apply the velocity change:
            body.addVelocity(tempVec);

            // Apply the linear damping:
            tempVec.x = body.velocity.x;
            tempVec.y = body.velocity.y;
            // Damping is not scaled by dt. With linearDamping 0.1 and invMass 1, the body loses
            // 10% of its velocity per step whatever the step length. Angular damping below works
            // the same way, weighted by invInertia.
            tempVec.scale(-body.linearDamping * body.invMass);
            body.addVelocity(tempVec);

            // Calculate the next angular velocity:
            body.addAngularVelocity(dt * body.invInertia * body.torque);

            // Apply the angular damping:
            body.addAngularVelocity(-body.angularVelocity * body.invInertia * body.angularDamping);
        }
        // Initialize the contact constraints:
        for (i = 0; i < this.contacts.size(); i++) {
            contact = this.contacts.get(i);

            // Persistent contacts are not initialized again while warm starting.
            if (warmStarting && contact.isPersistent()) {
                continue;
            }

            contact.preStep(wInv, dt, relaxation);
        }

        // Visit the joint constraints:
        for (i = 0; i < this.joints.size(); i++) {
            joint = this.joints.get(i);
        }

        // Solve the constraints for the configured number of iterations:
        for (i = 0; i < this.iterations; i++) {
            // Process the linear restrictions:
            for (j = 0; j < this.contacts.size(); j++) {
                contact = this.contacts.get(j);

                if (warmStarting && contact.isPersistent()) {
                    // While warm starting, persistent contacts only mark their bodies as touching.
                    // No impulse is applied to them.
                    contact.bodyA.touch(contact.bodyB);
                    contact.bodyB.touch(contact.bodyA);
                    continue;
                }

                contact.applyImpulse();
            }
            for (j = 0; j < this.joints.size(); j++) {
                joint = this.joints.get(j);
            }
        }

        //update area.
        for (i = 0; i < this.bodies.size(); i++) {
            body = this.bodies.get(i);

            if (body.invMass == 0.0f) {
                continue;
            }
            if (warmStarting && body.isWarmStarted()) {
                continue;
            }

            // Only modes 1, 2 and 3 move bodies. Any other mode leaves position and rotation
            // unchanged, but the velocity integration and force clearing below still run.
            switch (GameState.mode) {
                case 1:
                    //flip

                    if (i == GameState.heroIndex
                            && !(this.bodies.size() == GameState.baseBodyCount + GameData.tileMap.length + GameState.extraBodyCount
                                && GameState.sliding)) {
                        //hero moving
                        body.setPosition(GameState.heroOffsetX + GameData.frameCounter, 41.25f);
                        // The mode 1 hero is placed directly. x is heroOffsetX plus frameCounter
                        // and y is fixed at 41.25, so its velocity does not translate it. This is
                        // skipped while sliding is set and the body count equals baseBodyCount +
                        // tileMap.length + extraBodyCount.
                        Vec2 vec = new Vec2(0.0f, -0.5f);

                        body.addVelocity(vec);

                        break;
                    }

                    body.translate(body.velocity, dt);
                    body.translate(body.biasVelocity, dt);
                    body.rotate(dt * body.angularVelocity);
                    body.rotate(dt * body.biasAngularVelocity);
                    break;
                case 2:
                case 3:
                    // This is the same test as in mode 1, written in De Morgan form. Path
                    // coordinates are divided by 1.4545455, so 160 becomes 110. The rotation value
                    // is used unscaled.
                    if (i == GameState.heroIndex
                            && (this.bodies.size() != GameState.baseBodyCount + GameData.tileMap.length + GameState.extraBodyCount
                                || !GameState.sliding)) {
                        //hero moving
                        body.setPosition(GameData.pathPoints[GameData.level][0] / 1.4545455f + GameData.frameCounter, GameData.pathPoints[GameData.level][1] / 1.4545455f);
                        body.rotation = GameData.pathPoints[GameData.level][2];
                        Vec2 vec = new Vec2(0.0f, -0.5f);
                        body.addVelocity(vec);

                        break;
                    }

                    body.translate(body.velocity, dt);
                    body.translate(body.biasVelocity, dt);
                    body.rotate(dt * body.angularVelocity);
                    body.rotate(dt * body.biasAngularVelocity);
                    break;

            }

            // Integrate velocities:
            body.integrateVelocity();
            // Force and torque are cleared every step, so they must be applied again before each
            // step.
            body.setForce(0, 0);
            body.torque = 0;            
        }


        // Apply the cached impulses to the bodies.
        if (warmStarting) {
            for (i = 0; i < this.bodies.size(); i++) {
                body = this.bodies.get(i);
                body.applyCachedImpulses();
            }
        }

        // Remove old constraints:
        removeSleepingContacts();

        // tempVec goes back to the pool only after its last use above.
        ObjectPool.release(tempVec);
    }

    /**
     * Removes those contacts whose bodies are not both active.
     */
    private final void removeSleepingContacts() {
        ContactConstraint contact;
        int i;
        ObjectPool.beginRemoval();
        for (i = 0; i < this.contacts.size(); i++) {
            contact = this.contacts.get(i);

            // This reads the active flag kept by wakeBody and sleepBody. The i-- rechecks the slot
            // that a removal shifts into.
            if (!contact.bodyA.active || !contact.bodyB.active) {
                this.contacts.remove(contact);
                i--;
            }
        }
    }

    /**
     * Updates the state of the world.
     * @param dt Interval of time.
     */
    private void updateWorld(float dt) {
        this.advance(dt);
    }

    /**
     * Wakes up a body within the world, placing it at the anchor.
     * @param body Body to wake up.
     */
    public final void wakeBody(Body body) {
        // The body is placed at the anchor before it is flagged active and added again.
        body.place(this.anchorX, this.anchorY, this.anchorAngle);
        super.wakeBody(body);
    }

    /**
     * Sleeps a body within the world and removes its contacts.
     * @param body Body to sleep.
     */
    public final void sleepBody(Body body) {
        // The contacts are removed first. removeSleepingContacts would drop them on the next step
        // anyway once active is false.
        this.removeContactsOf(body);
        super.sleepBody(body);
    }
}
