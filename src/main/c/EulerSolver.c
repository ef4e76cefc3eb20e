/*
 * Native solver behind CFD.Solvers.EulerSolver: 2D compressible Euler / Navier-Stokes, first order,
 * node-centred finite volumes on the median dual of a mixed triangle and quad mesh, Rusanov flux
 * and a point-implicit step. Nondimensional: free stream density 1 and sound speed 1.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* slots of the params array, in getParams' order */
enum { MAX_ITER, ORDER, CHI, TIME_STEP, SOLVER, UNSTEADY, SUB_ITER, CFL, T_ZERO, DT, MACH, GAMMA,
	ANGLE, VISCOUS, REYNOLDS, NUM_PARAMS };

/* boundary types */
enum { NO_DOF, OUTER, SLIP, ZERO };

#define PRANDTL 0.72

/* A piece of a dual face: the normal points from node i to node j and is scaled by its length. */
typedef struct { int i, j; double nx, ny; } Face;

/* One node's half of a boundary face, its normal pointing out of the domain. */
typedef struct { int node, type; double nx, ny; } BFace;

typedef struct {
	int nn, nf, nb;
	double *vol;
	Face *face;
	BFace *bface;
	double *u, *un, *res, *diag;	/* 4 values a node, but diag: one */
	double *grad;					/* ux uy vx vy Tx Ty a node */
	double params[NUM_PARAMS];
	double uinf[4];
	long iter;
	double rms;
} Solver;

static Solver *handle(JNIEnv *env, jlongArray cdata)
{
	jlong p;
	(*env)->GetLongArrayRegion(env, cdata, 0, 1, &p);
	return (Solver *)(intptr_t)p;
}

static double pressure(const double *q, double g)
{
	return (g - 1) * (q[3] - 0.5 * (q[1] * q[1] + q[2] * q[2]) / q[0]);
}

/* Free stream: density 1, pressure 1/gamma, velocity Mach at the angle of attack. */
static void freestream(Solver *s)
{
	double g = s->params[GAMMA], a = s->params[ANGLE] * M_PI / 180;
	double u = s->params[MACH] * cos(a), v = s->params[MACH] * sin(a);
	s->uinf[0] = 1;
	s->uinf[1] = u;
	s->uinf[2] = v;
	s->uinf[3] = 1 / (g * (g - 1)) + 0.5 * (u * u + v * v);
}

/* Rusanov flux from state a to state b through the scaled normal; returns the spectral radius. */
static double rusanov(const double *a, const double *b, double nx, double ny, double g, double *f)
{
	double pa = pressure(a, g), pb = pressure(b, g), len = sqrt(nx * nx + ny * ny);
	double va = (a[1] * nx + a[2] * ny) / a[0], vb = (b[1] * nx + b[2] * ny) / b[0];
	double sa = fabs(va) + sqrt(g * pa / a[0]) * len, sb = fabs(vb) + sqrt(g * pb / b[0]) * len;
	double smax = sa > sb ? sa : sb;
	f[0] = 0.5 * (a[0] * va + b[0] * vb - smax * (b[0] - a[0]));
	f[1] = 0.5 * (a[1] * va + pa * nx + b[1] * vb + pb * nx - smax * (b[1] - a[1]));
	f[2] = 0.5 * (a[2] * va + pa * ny + b[2] * vb + pb * ny - smax * (b[2] - a[2]));
	f[3] = 0.5 * ((a[3] + pa) * va + (b[3] + pb) * vb - smax * (b[3] - a[3]));
	return smax;
}

/* Velocity and temperature (the square of the sound speed) of a node. */
static void primitives(const Solver *s, int n, double *q)
{
	const double *u = s->u + 4 * n;
	q[0] = u[1] / u[0];
	q[1] = u[2] / u[0];
	q[2] = s->params[GAMMA] * pressure(u, s->params[GAMMA]) / u[0];
}

/* Stresses and heat flux with mu = Mach / Reynolds, from Green-Gauss gradients at the nodes. */
static void viscous(Solver *s)
{
	double mu = s->params[MACH] / s->params[REYNOLDS], k = mu / ((s->params[GAMMA] - 1) * PRANDTL);
	double qi[3], qj[3];
	int f, n, e;
	memset(s->grad, 0, 6 * s->nn * sizeof(double));
	for (f = 0; f < s->nf; f++) {
		Face *d = &s->face[f];
		primitives(s, d->i, qi);
		primitives(s, d->j, qj);
		for (e = 0; e < 3; e++) {
			double m = 0.5 * (qi[e] + qj[e]);
			s->grad[6 * d->i + 2 * e] += m * d->nx;
			s->grad[6 * d->i + 2 * e + 1] += m * d->ny;
			s->grad[6 * d->j + 2 * e] -= m * d->nx;
			s->grad[6 * d->j + 2 * e + 1] -= m * d->ny;
		}
	}
	for (f = 0; f < s->nb; f++) {
		BFace *b = &s->bface[f];
		primitives(s, b->node, qi);
		for (e = 0; e < 3; e++) {
			s->grad[6 * b->node + 2 * e] += qi[e] * b->nx;
			s->grad[6 * b->node + 2 * e + 1] += qi[e] * b->ny;
		}
	}
	for (n = 0; n < s->nn; n++)
		for (e = 0; e < 6; e++) s->grad[6 * n + e] /= s->vol[n];
	for (f = 0; f < s->nf; f++) {
		Face *d = &s->face[f];
		double g[6], fv[4], txx, tyy, txy, u, v, rho, len2 = d->nx * d->nx + d->ny * d->ny;
		for (e = 0; e < 6; e++) g[e] = 0.5 * (s->grad[6 * d->i + e] + s->grad[6 * d->j + e]);
		primitives(s, d->i, qi);
		primitives(s, d->j, qj);
		u = 0.5 * (qi[0] + qj[0]);
		v = 0.5 * (qi[1] + qj[1]);
		txx = mu * (4.0 / 3 * g[0] - 2.0 / 3 * g[3]);
		tyy = mu * (4.0 / 3 * g[3] - 2.0 / 3 * g[0]);
		txy = mu * (g[1] + g[2]);
		fv[1] = txx * d->nx + txy * d->ny;
		fv[2] = txy * d->nx + tyy * d->ny;
		fv[3] = (u * txx + v * txy + k * g[4]) * d->nx + (u * txy + v * tyy + k * g[5]) * d->ny;
		for (e = 1; e < 4; e++) {
			s->res[4 * d->i + e] -= fv[e];
			s->res[4 * d->j + e] += fv[e];
		}
		/* the viscous spectral radius, kept in rho, keeps the implicit step stable at low Reynolds numbers */
		rho = 0.5 * (s->u[4 * d->i] + s->u[4 * d->j]);
		rho = 4 * mu * len2 / (rho * (s->vol[d->i] + s->vol[d->j]));
		s->diag[d->i] += rho;
		s->diag[d->j] += rho;
	}
}

/* Residual (the flux out of each dual cell) and the sum of spectral radius times face length. */
static void residual(Solver *s)
{
	double g = s->params[GAMMA], flux[4], smax;
	int f, e;
	memset(s->res, 0, 4 * s->nn * sizeof(double));
	memset(s->diag, 0, s->nn * sizeof(double));
	for (f = 0; f < s->nf; f++) {
		Face *d = &s->face[f];
		smax = rusanov(s->u + 4 * d->i, s->u + 4 * d->j, d->nx, d->ny, g, flux);
		for (e = 0; e < 4; e++) {
			s->res[4 * d->i + e] += flux[e];
			s->res[4 * d->j + e] -= flux[e];
		}
		s->diag[d->i] += smax;
		s->diag[d->j] += smax;
	}
	for (f = 0; f < s->nb; f++) {
		BFace *b = &s->bface[f];
		double *u = s->u + 4 * b->node, *r = s->res + 4 * b->node;
		if (b->type == OUTER) {
			smax = rusanov(u, s->uinf, b->nx, b->ny, g, flux);
			for (e = 0; e < 4; e++) r[e] += flux[e];
		}
		else if (b->type == SLIP || b->type == ZERO) {
			double p = pressure(u, g);
			r[1] += p * b->nx;
			r[2] += p * b->ny;
			smax = fabs(u[1] * b->nx + u[2] * b->ny) / u[0] + sqrt(g * p / u[0] * (b->nx * b->nx + b->ny * b->ny));
		}
		else continue;
		/* a boundary face has no neighbour to share its Jacobian with, so it counts twice */
		s->diag[b->node] += 2 * smax;
	}
	if (s->params[VISCOUS] != 0) viscous(s);
}

/* One step: (V/dt_i + 0.5 * sum of spectral radius * face length) * dU = -R at each node. */
static void step(Solver *s)
{
	int unsteady = s->params[UNSTEADY] != 0, sub = unsteady ? (int)s->params[SUB_ITER] : 1, k, n, e;
	if (sub < 1) sub = 1;
	if (unsteady) memcpy(s->un, s->u, 4 * s->nn * sizeof(double));
	for (k = 0; k < sub; k++) {
		double sum = 0;
		residual(s);
		for (n = 0; n < s->nn; n++) {
			/* steady: the local time step from the CFL number, V/dt_i = D_i/CFL */
			double a = s->diag[n] / s->params[CFL] + 0.5 * s->diag[n], *u = s->u + 4 * n, *r = s->res + 4 * n;
			if (unsteady) {
				/* the physical time term joins the residual of the sub-iterations */
				a += s->vol[n] / s->params[DT];
				for (e = 0; e < 4; e++) r[e] += s->vol[n] * (u[e] - s->un[4 * n + e]) / s->params[DT];
			}
			for (e = 0; e < 4; e++) u[e] -= r[e] / a;
			sum += r[0] * r[0] / (s->vol[n] * s->vol[n]);
		}
		s->rms = sqrt(sum / s->nn);
		/* zero walls hold the velocity at zero when viscous, keeping the pressure */
		if (s->params[VISCOUS] != 0)
			for (n = 0; n < s->nb; n++)
				if (s->bface[n].type == ZERO) {
					double *u = s->u + 4 * s->bface[n].node;
					u[3] -= 0.5 * (u[1] * u[1] + u[2] * u[2]) / u[0];
					u[1] = u[2] = 0;
				}
	}
	s->iter++;
}

/* Adds element el (k nodes) to the dual: its face pieces and its share of each node's volume. */
static void element(Solver *s, const double *xy, const int *el, int k)
{
	double cx = 0, cy = 0, mx[4], my[4];
	int a;
	for (a = 0; a < k; a++) {
		cx += xy[2 * el[a]] / k;
		cy += xy[2 * el[a] + 1] / k;
	}
	for (a = 0; a < k; a++) {
		int b = (a + 1) % k;
		mx[a] = 0.5 * (xy[2 * el[a]] + xy[2 * el[b]]);
		my[a] = 0.5 * (xy[2 * el[a] + 1] + xy[2 * el[b] + 1]);
	}
	for (a = 0; a < k; a++) {
		int b = (a + 1) % k, p = (a + k - 1) % k;
		double px = xy[2 * el[a]], py = xy[2 * el[a] + 1];
		Face *d = &s->face[s->nf++];
		/* the face piece from the edge midpoint to the centroid, normal turned towards node b */
		d->nx = cy - my[a];
		d->ny = mx[a] - cx;
		if (d->nx * (xy[2 * el[b]] - px) + d->ny * (xy[2 * el[b] + 1] - py) < 0) {
			d->nx = -d->nx;
			d->ny = -d->ny;
		}
		d->i = el[a];
		d->j = el[b];
		/* node a's part: the quadrilateral of the node, the next midpoint, the centroid and the last midpoint */
		s->vol[el[a]] += 0.5 * fabs((mx[a] - px) * (cy - py) - (cx - px) * (my[a] - py)
			+ (cx - px) * (my[p] - py) - (mx[p] - px) * (cy - py));
	}
}

JNIEXPORT jlongArray JNICALL Java_CFD_Solvers_EulerSolver_start(JNIEnv *env, jclass cls,
	jint numNodes, jdoubleArray vNodeCoordinates, jint numTri, jintArray tria, jint numQuad,
	jintArray quad, jint numBndFaces, jintArray bnFaces, jint numBndNames, jintArray bnNames,
	jdoubleArray params)
{
	Solver *s = calloc(1, sizeof(Solver));
	double *xy = malloc(2 * numNodes * sizeof(double));
	int *el = malloc((3 * numTri + 4 * numQuad) * sizeof(int) + 1);
	int *bf = malloc(3 * numBndFaces * sizeof(int) + 1), *types = malloc(numBndNames * sizeof(int) + 1);
	int t, b, n, e;
	jlong p = (jlong)(intptr_t)s;
	jlongArray h = (*env)->NewLongArray(env, 1);

	(*env)->GetDoubleArrayRegion(env, vNodeCoordinates, 0, 2 * numNodes, xy);
	if (numTri > 0) (*env)->GetIntArrayRegion(env, tria, 0, 3 * numTri, el);
	if (numQuad > 0) (*env)->GetIntArrayRegion(env, quad, 0, 4 * numQuad, el + 3 * numTri);
	(*env)->GetIntArrayRegion(env, bnFaces, 0, 3 * numBndFaces, bf);
	(*env)->GetIntArrayRegion(env, bnNames, 0, numBndNames, types);
	(*env)->GetDoubleArrayRegion(env, params, 0, NUM_PARAMS, s->params);
	/* element node numbers come 1-based */
	for (t = 0; t < 3 * numTri + 4 * numQuad; t++) el[t]--;

	s->nn = numNodes;
	s->nb = 2 * numBndFaces;
	s->vol = calloc(numNodes, sizeof(double));
	s->face = malloc((3 * numTri + 4 * numQuad) * sizeof(Face) + 1);
	s->bface = malloc(s->nb * sizeof(BFace) + 1);
	s->u = malloc(4 * numNodes * sizeof(double));
	s->un = malloc(4 * numNodes * sizeof(double));
	s->res = malloc(4 * numNodes * sizeof(double));
	s->diag = malloc(numNodes * sizeof(double));
	s->grad = malloc(6 * numNodes * sizeof(double));
	for (t = 0; t < numTri; t++) element(s, xy, el + 3 * t, 3);
	for (t = 0; t < numQuad; t++) element(s, xy, el + 3 * numTri + 4 * t, 4);

	for (b = 0; b < numBndFaces; b++) {
		int n1 = bf[3 * b], n2 = bf[3 * b + 1], name = bf[3 * b + 2];
		double nx = xy[2 * n2 + 1] - xy[2 * n1 + 1], ny = xy[2 * n1] - xy[2 * n2];
		double mx = 0.5 * (xy[2 * n1] + xy[2 * n2]), my = 0.5 * (xy[2 * n1 + 1] + xy[2 * n2 + 1]);
		/* outward is away from the centroid of the element that holds the edge */
		for (t = 0; t < numTri + numQuad; t++) {
			int k = t < numTri ? 3 : 4, *nodes = t < numTri ? el + 3 * t : el + 3 * numTri + 4 * (t - numTri);
			int has = 0;
			double cx = 0, cy = 0;
			for (e = 0; e < k; e++) {
				has += nodes[e] == n1 || nodes[e] == n2;
				cx += xy[2 * nodes[e]] / k;
				cy += xy[2 * nodes[e] + 1] / k;
			}
			if (has == 2) {
				if (nx * (mx - cx) + ny * (my - cy) < 0) {
					nx = -nx;
					ny = -ny;
				}
				break;
			}
		}
		for (e = 0; e < 2; e++) {
			BFace *d = &s->bface[2 * b + e];
			d->node = e ? n2 : n1;
			d->type = name >= 0 && name < numBndNames ? types[name] : NO_DOF;
			d->nx = 0.5 * nx;
			d->ny = 0.5 * ny;
		}
	}

	/* every node starts at the free stream */
	freestream(s);
	for (n = 0; n < numNodes; n++) memcpy(s->u + 4 * n, s->uinf, sizeof(s->uinf));

	free(xy);
	free(el);
	free(bf);
	free(types);
	(*env)->SetLongArrayRegion(env, h, 0, 1, &p);
	return h;
}

JNIEXPORT jdoubleArray JNICALL Java_CFD_Solvers_EulerSolver_iterate(JNIEnv *env, jclass cls, jlongArray cdata)
{
	Solver *s = handle(env, cdata);
	jdoubleArray out = (*env)->NewDoubleArray(env, 4 * s->nn);
	if (s->iter < s->params[MAX_ITER]) step(s);
	(*env)->SetDoubleArrayRegion(env, out, 0, 4 * s->nn, s->u);
	return out;
}

JNIEXPORT void JNICALL Java_CFD_Solvers_EulerSolver_update(JNIEnv *env, jclass cls, jlongArray cdata, jdoubleArray params)
{
	Solver *s = handle(env, cdata);
	(*env)->GetDoubleArrayRegion(env, params, 0, NUM_PARAMS, s->params);
	freestream(s);
}

/* Iteration count, density residual (-1 when not finite), lift, drag and their ratio. */
JNIEXPORT jdoubleArray JNICALL Java_CFD_Solvers_EulerSolver_analysis(JNIEnv *env, jclass cls, jlongArray cdata)
{
	Solver *s = handle(env, cdata);
	double g = s->params[GAMMA], a = s->params[ANGLE] * M_PI / 180, fx = 0, fy = 0, q, r[5];
	int b;
	jdoubleArray out = (*env)->NewDoubleArray(env, 5);
	/* the force on the walls from the pressure above the free stream's */
	for (b = 0; b < s->nb; b++)
		if (s->bface[b].type == SLIP || s->bface[b].type == ZERO) {
			double dp = pressure(s->u + 4 * s->bface[b].node, g) - 1 / g;
			fx += dp * s->bface[b].nx;
			fy += dp * s->bface[b].ny;
		}
	q = 0.5 * s->params[MACH] * s->params[MACH];
	r[0] = s->iter;
	r[1] = isfinite(s->rms) ? s->rms : -1;
	r[2] = (fy * cos(a) - fx * sin(a)) / q;
	r[3] = (fx * cos(a) + fy * sin(a)) / q;
	r[4] = r[2] / r[3];
	(*env)->SetDoubleArrayRegion(env, out, 0, 5, r);
	return out;
}

JNIEXPORT void JNICALL Java_CFD_Solvers_EulerSolver_cleanup(JNIEnv *env, jclass cls, jlongArray cdata)
{
	Solver *s = handle(env, cdata);
	free(s->vol);
	free(s->face);
	free(s->bface);
	free(s->u);
	free(s->un);
	free(s->res);
	free(s->diag);
	free(s->grad);
	free(s);
}
