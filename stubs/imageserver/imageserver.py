# Stand-in for the app's image server (tests only): takes the multipart uploads of
# RegistroArtista, EditaPerfil and AddImage, stores each file where the app later loads
# it with Glide, and serves the stored files (GET) on port 80 and, with TLS, on 443.
# Usage: python3 imageserver.py [DATA_DIR]  (or env TUSERENATA_IMAGES; default /tmp/tuserenata-images).
# Files go to DATA_DIR/www; 443 uses DATA_DIR/cert.pem and key.pem (made by start.sh).
import os, re, ssl, sys, threading
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

DATOS = sys.argv[1] if len(sys.argv) > 1 else os.environ.get('TUSERENATA_IMAGES', '/tmp/tuserenata-images')
WWW = os.path.join(DATOS, 'www')

# script -> (prefijo del nombre, {campo del archivo: carpeta})
CARGAS = {
    'cargaimagen.php': ('', {'imagen': 'certificados'}),
    'carga_imagen_perfil.php': ('PROFILE_{idUser}_', {'imagen': 'profile_images', 'tumb': 'profile_images/tumbs'}),
    'carga_imagen_multimedia.php': ('MEDIA_{idUser}_', {'imagen': 'multimedia/img_full', 'short': 'multimedia/img_short'}),
}


def partes(tipo, cuerpo):
    """Parses a multipart/form-data body into (name, filename or None, bytes)."""
    limite = b'--' + tipo.split('boundary=')[1].strip('"').encode()
    for parte in cuerpo.split(b'\r\n' + limite)[1:-1]:
        cabeza, _, datos = parte.partition(b'\r\n\r\n')
        cabeza = cabeza.decode('utf-8')
        archivo = re.search(r'filename="([^"]*)"', cabeza)
        yield re.search(r'; name="([^"]*)"', cabeza)[1], archivo and archivo[1], datos


class Manejador(SimpleHTTPRequestHandler):
    def do_POST(self):
        prefijo, carpetas = CARGAS[self.path.split('?')[0].rsplit('/', 1)[-1]]
        cuerpo = b'\r\n' + self.rfile.read(int(self.headers['Content-Length']))
        lista = list(partes(self.headers['Content-Type'], cuerpo))
        params = {n: d.decode('utf-8') for n, f, d in lista if f is None}
        for nombre, archivo, datos in lista:
            if archivo is not None and nombre in carpetas:
                carpeta = os.path.join(WWW, carpetas[nombre])
                os.makedirs(carpeta, exist_ok=True)
                destino = prefijo.format(**params) + os.path.basename(archivo).replace(' ', '_')
                with open(os.path.join(carpeta, destino), 'wb') as f:
                    f.write(datos)
        respuesta = b'correcto'
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain')
        self.send_header('Content-Length', str(len(respuesta)))
        self.end_headers()
        self.wfile.write(respuesta)


os.makedirs(WWW, exist_ok=True)
manejador = partial(Manejador, directory=WWW)
https = ThreadingHTTPServer(('127.0.0.1', 443), manejador)
contexto = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
contexto.load_cert_chain(os.path.join(DATOS, 'cert.pem'), os.path.join(DATOS, 'key.pem'))
https.socket = contexto.wrap_socket(https.socket, server_side=True)
threading.Thread(target=https.serve_forever, daemon=True).start()
ThreadingHTTPServer(('127.0.0.1', 80), manejador).serve_forever()
