package app.onboarding;

/**
 * One particle of ParticleBackground, moved and drawn by its Canvas. A mutable holder with no
 * initialisers, so every field starts at 0 until ParticleBackground sets it.
 */
public final class Particle {
    public float x;
    public float y;
    public float radius;
    public float speedX;
    public float speedY;
    public float twinkleSpeed;
    public float phase;
}
