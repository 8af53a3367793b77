// Appended to the map vertex shader; t (0..1) is the effect time. Leaves positions as they are.
gl_Position = gl_Position;
