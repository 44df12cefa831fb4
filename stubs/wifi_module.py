#!/usr/bin/env python3
"""Stand-in for the Wi-Fi module of a connected machine (a device, so it is not rebuilt).

Listens on 127.0.0.1, UDP only, Python 3 standard library:
- SmartLink port (48899): a datagram "ssid\\npassword" (UTF-8) makes it join that network (it
  stores the two); it answers with its own IP address as text.
- Frame port (9000), where the app's UdpHelp and UdpHelpOld send: a frame is
  AA, command, total length (one byte), payload, checksum, and all its bytes add up to 0 mod 256.
  The device-code frame (0x99) and the key frame (0xA0) are stored and echoed back byte for byte;
  the confirm frame (0x88) is stored and not answered. A frame that fails the check is dropped.
A second copy that finds a port taken exits 0 quietly.

Usage: python3 wifi_module.py [--smartlink-port N] [--frame-port N]
"""
import argparse
import selectors
import socket
import sys

HOST = "127.0.0.1"
DEVICE_CODE, KEY, CONFIRM = 0x99, 0xA0, 0x88

network = {}  # the joined network: ssid, password
frames = {}   # the last frame of each command, by command


def valid(frame):
    return (len(frame) >= 4 and frame[0] == 0xAA and frame[2] == len(frame) % 256
            and sum(frame) % 256 == 0)


def on_smartlink(sock):
    data, sender = sock.recvfrom(2048)
    ssid, sep, password = data.decode("utf-8", "replace").partition("\n")
    if not sep:
        return
    network["ssid"], network["password"] = ssid, password
    sock.sendto(HOST.encode("ascii"), sender)


def on_frame(sock):
    frame, sender = sock.recvfrom(2048)
    if not valid(frame) or frame[1] not in (DEVICE_CODE, KEY, CONFIRM):
        return
    frames[frame[1]] = frame
    if frame[1] != CONFIRM:
        sock.sendto(frame, sender)


def main():
    parser = argparse.ArgumentParser(description="Wi-Fi module stand-in")
    parser.add_argument("--smartlink-port", type=int, default=48899)
    parser.add_argument("--frame-port", type=int, default=9000)
    args = parser.parse_args()

    selector = selectors.DefaultSelector()
    for port, handler in ((args.smartlink_port, on_smartlink), (args.frame_port, on_frame)):
        sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        try:
            sock.bind((HOST, port))
        except OSError:
            sys.exit(0)  # another copy holds the ports
        selector.register(sock, selectors.EVENT_READ, handler)

    print("wifi_module listening on %s udp %d (SmartLink) and udp %d (frames)"
          % (HOST, args.smartlink_port, args.frame_port), flush=True)
    try:
        while True:
            for key, _ in selector.select():
                try:
                    key.data(key.fileobj)
                except OSError:
                    pass  # a sender gone away must not stop the module
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
